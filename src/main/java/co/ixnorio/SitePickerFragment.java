/*
 * Three buttons let the user pick a site, and the pick is passed to one listener as a numeric site
 * id. createMainView routes every button's clicks to onClick, which maps the clicked view to an id
 * and hands it to notifySiteSelected.
 */
package co.ixnorio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SitePickerFragment extends BaseFragment implements View.OnClickListener {

  public interface SiteSelectedListener {
    void onSiteSelected(int siteId);
  }

  private SiteSelectedListener siteSelectedListener;

  @Override
  protected void createMainView(ViewGroup mainView, LayoutInflater inflater, Bundle savedInstanceState) {
    mainView.findViewById(R.id.firstSite).setOnClickListener(this);
    mainView.findViewById(R.id.secondSite).setOnClickListener(this);
    mainView.findViewById(R.id.thirdSite).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();

    // Each button maps to a fixed id: first gives 1, second 17, third 21. Clicks from any other
    // view are ignored.
    if (id == R.id.firstSite) {
      notifySiteSelected(1);
    } else if (id == R.id.secondSite) {
      notifySiteSelected(17);
    } else if (id == R.id.thirdSite) {
      notifySiteSelected(21);
    }
  }

  public void setSiteSelectedListener(SiteSelectedListener siteSelectedListener) {
    this.siteSelectedListener = siteSelectedListener;
  }

  private void notifySiteSelected(int siteId) {

    // If no listener has been set, the selection is dropped without error.
    if(this.siteSelectedListener == null)
      return;

    this.siteSelectedListener.onSiteSelected(siteId);
  }

  @Override
  public int getContentLayout() {
    return R.layout.site_picker_layout;
  }
}
