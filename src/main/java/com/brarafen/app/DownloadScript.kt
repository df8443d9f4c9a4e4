/*
 * Holds the page side of the Blob download path as one JavaScript source string. Its calls drive
 * the bridge in order: one beginSave, then one writeChunk per slice, then finishSave, with
 * abortSave after any failure.
 */
package com.brarafen.app

/**
 * Page script for Blob downloads.
 *
 * It records every Blob passed to URL.createObjectURL and, when a blob: URL is
 * clicked as an <a download>, cancels the click and streams the Blob in base64
 * chunks to the native Brarafen bridge (beginSave / writeChunk / finishSave,
 * abortSave on failure).
 */
object DownloadScript {
    /**
     * The install flag makes running the script again harmless. Blobs are remembered under their
     * blob: URL until revoked. Slices of 131072 bytes are read as data URLs with everything up to
     * the comma stripped, and each writeChunk must return true before the next slice is read. A
     * zero-size Blob goes straight to finishSave. The inflight map ignores repeat clicks on a URL
     * still being saved. The click listener is registered for the capture phase and intercepts
     * only blob: links whose Blob was recorded.
     */
    const val SOURCE = """
(function () {
  if (window.__brarafenInstalled) return;
  window.__brarafenInstalled = true;
  var blobs = Object.create(null);
  var origCreate = URL.createObjectURL;
  URL.createObjectURL = function (obj) {
    var url = origCreate.call(URL, obj);
    try {
      if (obj && typeof Blob !== "undefined" && obj instanceof Blob) blobs[url] = obj;
    } catch (e) {}
    return url;
  };
  var origRevoke = URL.revokeObjectURL;
  URL.revokeObjectURL = function (url) {
    try { delete blobs[url]; } catch (e2) {}
    return origRevoke.call(URL, url);
  };

  function readSlice(slice) {
    return new Promise(function (resolve, reject) {
      var reader = new FileReader();
      reader.onloadend = function () {
        var s = String(reader.result || "");
        var i = s.indexOf(",");
        resolve(i >= 0 ? s.substring(i + 1) : "");
      };
      reader.onerror = function () { reject(new Error("read")); };
      reader.readAsDataURL(slice);
    });
  }

  function saveBlob(blob, name) {
    if (!window.Brarafen || !blob) return Promise.resolve(false);
    var mime = blob.type || "application/octet-stream";
    var size = blob.size || 0;
    var id = window.Brarafen.beginSave(String(name || "file"), String(mime), String(size));
    if (!id) return Promise.resolve(false);
    var chunkSize = 131072;
    var off = 0;
    function step() {
      if (off >= size) {
        window.Brarafen.finishSave(id);
        return;
      }
      var end = off + chunkSize;
      if (end > size) end = size;
      var slice = blob.slice(off, end);
      off = end;
      return readSlice(slice).then(function (b64) {
        if (!window.Brarafen.writeChunk(id, b64)) throw new Error("chunk");
        return step();
      });
    }
    return Promise.resolve().then(step).then(function () { return true; }).catch(function () {
      try { window.Brarafen.abortSave(id); } catch (e3) {}
      return false;
    });
  }

  var inflight = Object.create(null);
  window.__brarafenSaveBlob = function (url, name) {
    var blob = blobs[url];
    if (!blob) return false;
    if (inflight[url]) return true;
    inflight[url] = true;
    var pending;
    try { pending = saveBlob(blob, name); }
    catch (e5) { delete inflight[url]; return false; }
    pending.then(function () { delete inflight[url]; }, function () { delete inflight[url]; });
    return true;
  };

  document.addEventListener("click", function (ev) {
    var t = ev.target;
    if (!t || !t.closest) return;
    var a = t.closest("a[download]");
    if (!a) return;
    var href = a.href || "";
    if (href.indexOf("blob:") !== 0) return;
    if (!blobs[href]) return;
    ev.preventDefault();
    ev.stopPropagation();
    try { window.__brarafenSaveBlob(href, a.getAttribute("download") || "file"); } catch (e4) {}
  }, true);
})();
"""
}
