// Stand-in for the clinic's task form script (replacement server): one checkbox per step, ticked from the
// paramList query parameter (a JSON list of {type}); checked() gives the ticked steps. Each step carries its
// form's type, the only field the app reads (1 = 作业前, 2 = 作业后), so one answer ticks all steps of its form.
function param(name) {
  var m = location.search.match(new RegExp("[?&]" + name + "=([^&]*)"));
  return m ? decodeURIComponent(m[1]) : null;
}
function form(steps, readOnly) {
  var done = [];
  try { done = JSON.parse(param("paramList") || "[]") || []; } catch (e) { done = []; }
  var html = "";
  steps.forEach(function (s) {
    var on = done.some(function (d) { return d.type === s.type; });
    html += "<label><input type='checkbox' value='" + s.type + "'" + (on ? " checked" : "")
        + (readOnly ? " disabled" : "") + "> " + s.name + "</label><br>";
  });
  document.getElementById("items").innerHTML = html;
}
function checked() {
  var out = [];
  var boxes = document.querySelectorAll("input[type=checkbox]");
  for (var i = 0; i < boxes.length; i++) if (boxes[i].checked) out.push({type: parseInt(boxes[i].value, 10)});
  return out;
}
