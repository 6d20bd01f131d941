/*
 * Script of the item page. setItemHtml fills one of the page's parts (title, subtitle, liked,
 * shared, annotation) with markup bound after the page loads; an empty part stays hidden by the
 * stylesheet.
 */
function setItemHtml(id, html) {
    var part = document.getElementById(id);
    if (part) {
        part.innerHTML = html || '';
    }
}
