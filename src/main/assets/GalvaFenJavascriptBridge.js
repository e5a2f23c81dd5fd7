// 页面侧桥：消息排队后通知原生 quleduo://__QUEUE_MESSAGE__/，原生取队列后经 quleduo://return/_fetchQueue/ 收到
// 注入时各行会连成一行，只用整行注释，语句都以分号结尾
(function () {
    if (window.GalvaFenJavascriptBridge) {
        return;
    }
    var SCHEME = 'quleduo://';
    var sendMessageQueue = [];
    var receiveMessageQueue = [];
    var messageHandlers = {};
    var responseCallbacks = {};
    var uniqueId = 1;
    var messagingIframe = document.createElement('iframe');
    messagingIframe.style.display = 'none';
    document.documentElement.appendChild(messagingIframe);

    function _doSend(message, responseCallback) {
        if (responseCallback) {
            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            responseCallbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        sendMessageQueue.push(message);
        messagingIframe.src = SCHEME + '__QUEUE_MESSAGE__/';
    }

    function _dispatchMessageFromNative(messageJSON) {
        setTimeout(function () {
            var message = JSON.parse(messageJSON);
            if (message.responseId) {
                var callback = responseCallbacks[message.responseId];
                if (callback) {
                    delete responseCallbacks[message.responseId];
                    callback(message.responseData);
                }
                return;
            }
            var responseCallback;
            if (message.callbackId) {
                var callbackResponseId = message.callbackId;
                responseCallback = function (responseData) {
                    _doSend({responseId: callbackResponseId, responseData: responseData});
                };
            }
            var handler = message.handlerName ? messageHandlers[message.handlerName] : bridge._messageHandler;
            if (handler) {
                handler(message.data, responseCallback);
            }
        }, 0);
    }

    var bridge = window.GalvaFenJavascriptBridge = {
        init: function (messageHandler) {
            bridge._messageHandler = messageHandler;
            var queued = receiveMessageQueue;
            receiveMessageQueue = null;
            for (var i = 0; queued && i < queued.length; i++) {
                _dispatchMessageFromNative(queued[i]);
            }
        },
        send: function (data, responseCallback) {
            _doSend({data: data}, responseCallback);
        },
        registerHandler: function (handlerName, handler) {
            messageHandlers[handlerName] = handler;
        },
        callHandler: function (handlerName, data, responseCallback) {
            _doSend({handlerName: handlerName, data: data}, responseCallback);
        },
        _fetchQueue: function () {
            var messageQueueString = JSON.stringify(sendMessageQueue);
            sendMessageQueue = [];
            messagingIframe.src = SCHEME + 'return/_fetchQueue/' + encodeURIComponent(messageQueueString);
        },
        _handleMessageFromNative: function (messageJSON) {
            if (receiveMessageQueue) {
                receiveMessageQueue.push(messageJSON);
            } else {
                _dispatchMessageFromNative(messageJSON);
            }
        }
    };

    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('GalvaFenJavascriptBridgeReady');
    readyEvent.bridge = bridge;
    document.dispatchEvent(readyEvent);
})();
