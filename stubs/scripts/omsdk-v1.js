// Stand-in for the Open Measurement service script (omsdk-v1.js): keeps the events the native side publishes.
(function (w) {
  var events = [];
  w.omidBridge = w.omidBridge || {
    publish: function (name, data) { events.push({ name: name, data: data, at: Date.now() }); },
    events: function () { return events.slice(); }
  };
})(window);
