// Stand-in for the obfuscated holder of a menu that app.dispatch.MultiTaskHandler makes.
package menu;

public final class MenuHolder {
    public final Object menu;

    public MenuHolder(Menu menu) {
        this.menu = menu;
    }
}
