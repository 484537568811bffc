/*
 * Shows a license dialog that the user cannot dismiss without choosing, and records acceptance in
 * the host activity's private preferences. showIfNecessary calls isLicenseAccepted and shows the
 * dialog only when the stored number differs from ACCEPTED_LICENSE_NUMBER. Accepting stores that
 * number, and declining finishes the host activity. The check and the write both use the
 * activity's own preferences, so they must use the same activity for the stored value to be found.
 */
package eu.taldenex.androidfragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

public class AcceptLicenseDialogFragment extends DialogFragment{
	
	// Value stored once the license is accepted
	private static final int ACCEPTED_LICENSE_NUMBER = 21;
	
	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	 
	  }
	  @Override
	  public Dialog onCreateDialog(Bundle savedInstanceState) {
	    // Back and outside touches cannot close the dialog, so the user must press accept or
	    // decline.
	    setCancelable(false);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity() );
	     
		final String message = getActivity().getString(R.string.no_warrranty) + "\n\n"+ getActivity().getString(R.string.analytics_info);
		
	    builder
	              .setTitle(getActivity().getString(R.string.license))
	              .setMessage(message)
	              .setPositiveButton(getActivity().getString(R.string.accept_license),
	              new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int id) {
	                	  //Update SP
	                	  SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
	    	           	  SharedPreferences.Editor editor = prefs.edit();
	    	           	  // Changing ACCEPTED_LICENSE_NUMBER makes older stored values stop
	    	           	  // matching, so the dialog shows again to users who accepted before.
	    	           	  editor.putInt("accepted_license_number", ACCEPTED_LICENSE_NUMBER);
	    	           	  // commit writes synchronously, so a check made right after this sees the
	    	           	  // acceptance.
	    	           	  editor.commit();
	                  }
	              })
	              
					.setNegativeButton(getActivity().getString(R.string.decline_license),
	              new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int id) {
	                	  // Declining closes the host activity instead of letting it run without
	                	  // acceptance.
	                	  getActivity().finish();
	                	  return;
	                  }
	              });
	      return builder.create();
	  }

	  @Override
	  public void onDestroyView() {
	    // When the instance is retained, clearing the dismiss message stops the view teardown from
	    // dismissing the fragment along with its dialog.
	    if (getDialog() != null && getRetainInstance())
	      getDialog().setDismissMessage(null);
	    super.onDestroyView();
	  }
	  
	  public void showIfNecessary (Activity activity, FragmentManager fm, String fragmentTag){
		  if (!isLicenseAccepted(activity))
			  this.show(fm,fragmentTag);
	  }
	  
	  public boolean isLicenseAccepted (Activity activity){
		  SharedPreferences prefs = activity.getPreferences( Context.MODE_PRIVATE);
       	  // A missing key yields -1, which never equals 21, so the dialog shows; only a stored 21
       	  // returns true.
       	  int acceptedAppLicenseNumber = prefs.getInt("accepted_license_number", -1);
       	  if (acceptedAppLicenseNumber == ACCEPTED_LICENSE_NUMBER)
       		  return true;
       	  return false;
	  }
}
