// Stand-in for the SDK's MRAID bridge script: defines mraid on top of the native "mraidBridge" interface and mraidController for the native side's events.
(function (w) {
  var native = w.mraidBridge, listeners = {};
  w.mraidController = {
    triggerEvent: function (name, args) {
      (listeners[name] || []).forEach(function (l) { l.apply(null, args); });
    }
  };
  w.mraid = {
    getVersion: function () { return native.getVersion(); },
    getState: function () { return native.getState(); },
    getPlacementType: function () { return native.getPlacementType(); },
    isViewable: function () { return native.isViewable(); },
    supports: function (feature) { return native.supports(feature); },
    open: function (url) { native.open(url); },
    close: function () { native.close(); },
    unload: function () { native.unload(); },
    playVideo: function (url) { native.playVideo(url); },
    useCustomClose: function (custom) { native.useCustomClose(custom); },
    getScreenSize: function () { return JSON.parse(native.getScreenSize()); },
    getMaxSize: function () { return JSON.parse(native.getMaxSize()); },
    getCurrentPosition: function () { return JSON.parse(native.getCurrentPosition()); },
    getDefaultPosition: function () { return JSON.parse(native.getDefaultPosition()); },
    getExpandProperties: function () { return JSON.parse(native.getExpandProperties()); },
    getCurrentAppOrientation: function () { return JSON.parse(native.getCurrentAppOrientation()); },
    getOrientationProperties: function () { return JSON.parse(native.getOrientationProperties()); },
    setOrientationProperties: function (p) { native.setOrientationProperties(JSON.stringify(p)); },
    adLoaded: function () { native.adLoaded(); },
    fallback: function () { native.fallback(); },
    addEventListener: function (name, l) { (listeners[name] = listeners[name] || []).push(l); },
    removeEventListener: function (name, l) {
      listeners[name] = (listeners[name] || []).filter(function (x) { return x !== l; });
    }
  };
})(window);
