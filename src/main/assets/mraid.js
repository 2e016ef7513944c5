// Stand-in MRAID bridge: the ad page's mraid object, with its state; open() is a navigation the SDK's
// web view client handles.
(function () {
  var listeners = {};
  window.mraid = {
    getVersion: function () { return "2.0"; },
    getState: function () { return "default"; },
    isViewable: function () { return true; },
    addEventListener: function (event, listener) { (listeners[event] = listeners[event] || []).push(listener); },
    removeEventListener: function (event, listener) { var l = listeners[event] || []; l.splice(l.indexOf(listener), 1); },
    open: function (url) { window.location.href = url; }
  };
})();
