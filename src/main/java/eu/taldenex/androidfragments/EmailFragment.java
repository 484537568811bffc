/*
 * Provides a fragment with no view whose only job is a menu action. Choosing menu_email_us builds
 * an ACTION_SEND intent with a fixed recipient list, a subject made of the app name plus the
 * device maker and model, and a prompt text, then starts it. onAttach registers the fragment with
 * the host, which must implement AFragmentsActivity.
 */
package eu.taldenex.androidfragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/*The email fragment launches an e-mail intent */
public class EmailFragment extends Fragment {

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
	    super.onCreate(savedInstanceState);
	    // Without this, the fragment's onOptionsItemSelected would never receive menu clicks.
	    setHasOptionsMenu(true);
    }
	
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
    {
    	return null;
    }
 
    public void email(){
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        final String aEmailList[] = {"info@contact.example","" };
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                getString(R.string.app_name)+android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                "We value your opinion.\nFeel free to write any suggestion and comment.\n\n");

        startActivity(emailIntent);
 }
    
    @Override
	public void onAttach (Activity activity){
    	 super.onAttach(activity);
    	 ((AFragmentsActivity)activity).setEmailFragment(this);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == R.id.menu_email_us) {
        	  email();
        	  return true;
      }
      // Other items fall through so other fragments or the activity can handle them.
      return super.onOptionsItemSelected(item);
    }
}
