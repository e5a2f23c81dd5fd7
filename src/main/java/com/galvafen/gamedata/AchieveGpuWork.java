/*
 * Reads the GL renderer and vendor strings and stores both in GameDataConfig. glGetString needs a
 * current context, so it sets up the default EGL display, one ES2 pbuffer config, a context and a
 * 1×1 surface, makes them current, reads, then unbinds and destroys them before storing. Any
 * Throwable, such as no GL on the device, is logged and the work is skipped. The display is
 * terminated in finally whenever it was obtained.
 */
package com.galvafen.gamedata;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.galvafen.gamedata.utils.GameDataConfig;
import com.galvafen.sdk.common.task.Task;
import com.galvafen.sdk.common.utils.LogUtils;

/**
 * 读取 GPU 型号与厂商：在 1x1 的离屏 GL 上下文中查询，无 GL 时跳过。
 */
public class AchieveGpuWork extends Task {

    private final GalvaFenGameData gameData;

    public AchieveGpuWork(GalvaFenGameData gameData, String name, boolean onMainThread) {
        super(name, onMainThread);
        this.gameData = gameData;
    }

    @Override
    public void run() {
        EGLDisplay display = null;
        try {
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // The major version goes to index 0 and the minor to index 1; neither is used.
            EGL14.eglInitialize(display, version, 0, version, 1);
            int[] configAttribs = {
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                    EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // Asks for at most one matching config, stored in configs[0].
            EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, count, 0);
            EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                    new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
            // The context is current on this thread only, so the queries below must run on the
            // same thread.
            EGL14.eglMakeCurrent(display, surface, surface, context);

            String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
            String vendor = GLES20.glGetString(GLES20.GL_VENDOR);

            // Unbound first, so the surface and context are not current when freed.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);

            // Both values are stored or neither.
            if (renderer == null || vendor == null) {
                LogUtils.e("AchieveGpuWork: GL gave no renderer/vendor, skipped");
                return;
            }
            GameDataConfig.getInstance().put(GameDataConfig.gpuRenderKey, renderer);
            GameDataConfig.getInstance().put(GameDataConfig.gpuVendorKey, vendor);
            LogUtils.d("AchieveGpuWork: " + vendor + " " + renderer);
        } catch (Throwable t) {
            LogUtils.e("AchieveGpuWork: GL unavailable, skipped", t);
        } finally {
            if (display != null) {
                // Terminate is wrapped too, so a failure here cannot replace the outcome of the
                // try.
                try {
                    EGL14.eglTerminate(display);
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
