// Stand-in for the Open Measurement SDK script (a measurement service, not served): marks the page as measured.
window.omidSessionActive = true;
