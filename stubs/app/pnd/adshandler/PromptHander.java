// Stand-in for the maker's ad engine class PromptHander (app.pnd.adshandler, not served). The app
// only creates it; it holds nothing.
package app.pnd.adshandler;

public class PromptHander {

    public PromptHander() {
    }
}
