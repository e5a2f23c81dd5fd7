package qld.jsbridge;

/**
 * WebView 事件交给宿主 Activity 处理
 */
public interface ResponseActivity {

    enum Action {
        SKIP, ERROR, COMPLETE, SETTING
    }

    /**
     * Called on whatever thread calls handlerCustomerResponse; nothing here moves it to the main
     * thread.
     */
    void immediatelyHandle(Action cmd, String data);
}
