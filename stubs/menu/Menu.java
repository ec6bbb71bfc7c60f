// Stand-in for the obfuscated menu type that app.dispatch.MultiTaskHandler takes.
package menu;

public class Menu {
}
