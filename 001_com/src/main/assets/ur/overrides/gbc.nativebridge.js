/*
 * The app's bridge between the web client's page and the app (the gURAPI object): the app emits
 * its events to the page through window.gbcWrapper (ready, receive, close, debugNode, nativeAction,
 * and the pending front call's answer); the page answers through gbcWrapper's methods. Loaded into
 * the page once it has loaded; it then tells the app that the page's methods are in place.
 */
(function () {
  var listeners = {};
  var wrapper = {
    on: function (name, listener) {
      (listeners[name] = listeners[name] || []).push(listener);
    },
    emit: function (name, data) {
      (listeners[name] || []).forEach(function (listener) {
        listener(data);
      });
    },
    URReady: function (options) {
      gURAPI.URReady(JSON.stringify(options || {}));
    },
    send: function (data, options) {
      gURAPI.send(data, JSON.stringify(options || {}));
    },
    frontcall: function (nodeId, callback) {
      wrapper.nativePendingFrontCallCallback = callback;
      gURAPI.frontcall(nodeId);
    },
    nativeCall: function (name, args) {
      gURAPI.nativeCall(JSON.stringify({ name: name, args: args || [] }));
    },
    childStart: function () { gURAPI.childStart(); },
    close: function () { gURAPI.close(); },
    interrupt: function () { gURAPI.interrupt(); },
    showDebugger: function (nodeId) { gURAPI.showDebugger(nodeId); }
  };
  window.gbcWrapper = wrapper;
  document.dispatchEvent(new Event("gbcWrapper"));
  gURAPI.urMethodsOverriden();
})();
