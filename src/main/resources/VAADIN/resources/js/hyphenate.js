/*
 * Hyphenates an element's text for a language. The browser does the work: under CSS
 * "hyphens: auto" it breaks words by the rules of the element's lang where the text wraps.
 */
function hyphenate(element, language) {
    element.lang = language;
    element.style.webkitHyphens = "auto";
    element.style.hyphens = "auto";
}
