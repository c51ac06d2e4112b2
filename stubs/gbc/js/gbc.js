/*
 * Stand-in for the outside web client (GBC; see the README). In a browser, the server's bootstrap
 * page defines gbcBootstrap; this script then starts the application session and shows the
 * orders of the program's first page as text.
 */
(function () {
  var boot = window.gbcBootstrap;
  if (!boot) {
    return;
  }
  function show(text) {
    var pre = document.createElement("pre");
    pre.id = "gbc-orders";
    pre.textContent = text;
    document.body.appendChild(pre);
  }
  var start = boot.startUri + (boot.startUri.indexOf("?") < 0 ? "?" : "&") + "Bootstrap=done";
  fetch(start, { credentials: "same-origin" }).then(function (started) {
    var sid = started.headers.get("X-TorbeRex-Id");
    return fetch(boot.connectorUri + "/ua/sua/" + sid + "?appId=0&pageId=1", {
      method: "POST", credentials: "same-origin", headers: { "Content-Type": "text/plain" },
      body: 'meta Client{{name "GBC"}{encoding "UTF-8"}}\n'
    });
  }).then(function (page) {
    return page.text();
  }).then(show, function (error) {
    show("Failed: " + error);
  });
})();
