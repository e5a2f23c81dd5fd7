/*
 * Forwards each call made on the channel proxy to the wrapped channel by reflection, including
 * Object methods such as toString.
 */
package com.galvafen.sdk.component;

import com.galvafen.sdk.i.IChannel;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Handler of the proxy PluginLoader wraps around a channel: every call goes to the channel.
 */
class ChannelInvocationHandler implements InvocationHandler {

    final PluginLoader owner;
    private final IChannel channel;

    ChannelInvocationHandler(PluginLoader owner, IChannel channel) {
        this.owner = owner;
        this.channel = channel;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(channel, args);
        } catch (InvocationTargetException e) {
            // Rethrowing the cause makes the proxy's caller see the channel's own exception rather
            // than a reflection wrapper.
            throw e.getCause();
        }
    }
}
