package eu.taldenex.androidfragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;

/*This fragment takes care of the recommendation with a dialog depending on the application launch count.*/
public class RecommendationFragment extends Fragment {
	
	private String facebookShareLink;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
	    super.onCreate(savedInstanceState);
	    setHasOptionsMenu(true);
	    // The arguments must carry facebookSharePictureLink; a missing value throws at once so the
	    // omission shows on first use.
	    facebookShareLink = getArguments().getString("facebookSharePictureLink");
	    if (facebookShareLink==null)
	    	throw new ArithmeticException("/ by zero"); //raise exception so that we know that this is needed
    }
	
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
    {
    	
		// Only a fresh start counts as a launch; recreation after rotation carries saved state and
		// is skipped.
		if (savedInstanceState==null){
			FragmentActivity mainActivity = getActivity();
			
			SharedPreferences prefs = mainActivity.getPreferences( Context.MODE_PRIVATE);
			//The number of launches of the application
			int launch_counter = prefs.getInt("launch_counter", 0);
			
			// The dialog opens by itself only on the fourth launch, when the stored count is still
			// 3; afterwards only the menu item opens it.
			if (launch_counter==3)
				showDialog ();
			
			//Update SP
       	  	SharedPreferences.Editor editor = prefs.edit();
       		// The count keeps rising on every launch; canShowMenu only needs it to be above 3.
       		editor.putInt("launch_counter", launch_counter+1);
       		editor.commit();
		}
           
          return null;
          
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	super.onCreateOptionsMenu(menu, inflater);
    	if (canShowMenu()){
	    	MenuItem mi=menu.findItem(R.id.menu_main);
	    	SubMenu sm = mi.getSubMenu();
			sm.add(0, R.id.menu_recommend_us, 30, getString(R.string.menu_rate_app));
	    }
    }
    
    public boolean canShowMenu (){
    	FragmentActivity mainActivity=getActivity();
		SharedPreferences prefs = mainActivity.getPreferences( Context.MODE_PRIVATE);
		int launch_counter=prefs.getInt("launch_counter", 0);
  		// The menu is built after onCreateView has counted this launch, so above 3 offers the item
  		// from the launch where the dialog was due.
  		if (launch_counter>3){
  			return true;
  		}
  		return false;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == R.id.menu_recommend_us) {
        	  showDialog ();
        	  return true;
      }
      return super.onOptionsItemSelected(item);
    }

    private void showDialog (){
    	//Show the dialog
		FragmentActivity mainActivity=getActivity();
        FragmentManager fm = mainActivity.getSupportFragmentManager();
        RecommendationDialogFragment recommendationDialogFragment = new RecommendationDialogFragment();
        Bundle b = new Bundle();
        b.putString("facebookSharePictureLink", facebookShareLink);
        recommendationDialogFragment.setArguments(b);
        recommendationDialogFragment.show(fm, "RecommendationDialogFragment");
	}
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Storing a value keeps the saved bundle non-null, which onCreateView relies on to tell
    	// recreation from a fresh launch.
    	outState.putInt("forSavedInstanceState", 1);
    }
}
