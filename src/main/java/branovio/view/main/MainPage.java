/*
 * Base page bound to MainActivity whose refresh, searchToggled, setService and updateBasket hooks
 * do nothing unless a subclass overrides them.
 */
package branovio.view.main;

import branovio.activity.MainActivity;
import branovio.lib.BaseView;

public class MainPage extends BaseView<MainActivity> {

    public MainPage(MainActivity context) {
        super(context);
    }

    public void refresh() {
    }

    public void searchToggled(boolean visible) {
    }

    public void setService(boolean service) {
    }

    public void updateBasket() {
    }

}
