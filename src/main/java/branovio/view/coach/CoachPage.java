/*
 * Base page hosted by a DashboardActivity. Its four hooks (setPage, refresh, searchToggled,
 * setService) do nothing here, so each subclass overrides only the ones it needs.
 */
package branovio.view.coach;

import branovio.activity.DashboardActivity;
import branovio.lib.BaseView;

public class CoachPage extends BaseView<DashboardActivity>
{

    public CoachPage(DashboardActivity context)
    {
        super(context);
    }

    public void setPage(int page)
    {
    }

    public void refresh()
    {
    }

    public void searchToggled(boolean show)
    {
    }

    public void setService(boolean isService)
    {
    }
}
