/*
 * Finds, builds and publishes the channel implementation of IChannel. When the asset
 * xy_plugin_config.xml exists, loadPlugin maps each plugin element's type attribute to its name
 * attribute and instantiates the class named for type "3". Without that asset it falls back to the
 * fixed channelClassName, if that class exists. The new object gets its mActivity and mInstance
 * fields set by reflection and is wrapped in a dynamic proxy whose calls go through
 * ChannelInvocationHandler. The proxy is stored in the static channel field that getChannel
 * returns; failures are logged, and the finally block logs again whenever no channel is stored.
 */
package com.galvafen.sdk.component;

import android.app.Activity;

import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.ReflexUtils;
import com.galvafen.sdk.i.IChannel;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PluginLoader {

    private static volatile PluginLoader instance;

    private final static String configFileName = "xy_plugin_config.xml";

    private final static String channelClassName = "com.galvafen.sdk.p.GalvaFenChannelSDK";

    public static PluginLoader getInstance() {
        if (instance == null) {
            synchronized (PluginLoader.class) {
                if (instance == null) {
                    instance = new PluginLoader();
                }
            }
        }
        return instance;
    }

    public PluginLoader() {

    }

    /**
     * Static and shared by all callers; it stays null until a loadPlugin call reaches its last
     * step, and it holds the proxy, not the raw channel.
     */
    private static IChannel channel;

    private IChannel createProxy(IChannel channel) {
        // The proxy implements the interfaces returned by getInterfaces on the concrete class,
        // which lists only the interfaces that class declares directly.
        return (IChannel) Proxy.newProxyInstance(IChannel.class.getClassLoader(),
                channel.getClass().getInterfaces(),
                new ChannelInvocationHandler(this, channel));
    }

    private void injectChannelFields(Activity context, IChannel channel) {
        Field mActivityField;
        Field mInstanceField;

        try {
            // getField finds only public fields, declared on IChannel or inherited by it;
            // setAccessible is then applied to that public field.
            mActivityField = IChannel.class.getField("mActivity");
            mActivityField.setAccessible(true);
            mActivityField.set(channel, context);

            mInstanceField = IChannel.class.getField("mInstance");
            mInstanceField.setAccessible(true);
            // The raw channel is stored, not the proxy, because the proxy is created only after
            // this injection.
            mInstanceField.set(channel, channel);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    public static IChannel getChannel() {
        return channel;
    }

    // 加载插件
    public void loadPlugin(Activity context) {
        IChannel channel = null;
        try {
            // 检查配置文件
            if (DeviceUtils2.assetsContains(context, configFileName)) {
                // 读取配置文件
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setValidating(false);
                factory.setNamespaceAware(true);
                DocumentBuilder dombuilder = factory.newDocumentBuilder();
                Document doc;
                try (InputStream is = context.getAssets().open(configFileName)) {
                    doc = dombuilder.parse(is);
                }

                Element root = doc.getDocumentElement();
                // getElementsByTagName matches plugin elements at any depth below the root; with
                // no matches the list is empty and pluginMap stays empty.
                NodeList pluginList = root.getElementsByTagName("plugin");

                // 创建一个Map
                Map<String, String> pluginMap = new HashMap<>();

                // 检查节点列表是否存在
                if (pluginList == null) {
                    LogUtils.e("Configuration file error, please check the configuration file \"xy_plugin_config. XML\"");
                    return;
                } else {
                    for (int i = 0; i < pluginList.getLength(); i++) {
                        Element node = (Element) pluginList.item(i);
                        // A later element with the same type overwrites an earlier one, and a
                        // missing attribute is read as an empty string.
                        pluginMap.put(node.getAttribute("type"), node.getAttribute("name"));
                    }
                }

                // 仅加载渠道插件
                if (pluginMap.containsKey("3")) {
                    // newInstance needs a public no-argument constructor; any failure here lands
                    // in the catch below and is only logged.
                    channel = (IChannel) Class.forName(pluginMap.get("3")).newInstance();
                }

            } else {
                // 判读类文件存在
                if (ReflexUtils.hasClassByName(channelClassName)) {
                    channel = (IChannel) Class.forName(channelClassName).newInstance();
                }
            }

            // 注入属性
            injectChannelFields(context, channel);
            channel = createProxy(channel);
            // Assigned only after injection and proxying succeed, so a failure earlier in this
            // call leaves any previous value in place.
            PluginLoader.channel = channel;

        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            // The check reads the static field, so a channel stored by an earlier call suppresses
            // this message even when this call failed.
            if (PluginLoader.channel == null) {
                LogUtils.e("Error: Failed to load plug-in!");
            }
        }
    }
}
