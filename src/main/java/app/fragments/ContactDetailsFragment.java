/*
 * Shows the logged-in member's mobile number and email from the local session store, and opens an
 * edit screen when the edit label is tapped. When that screen returns, the store is reopened and
 * both fields are read and drawn again.
 */
package app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pp.hindumatrimony.EditContactDetailsActivity;

import api.FragmentNavigator;
import api.MatrimonyDatabase;
import com.pp.hindumatrimony.R;

public class ContactDetailsFragment extends Fragment implements View.OnClickListener
{
    Activity activity;
    FragmentNavigator mainActivity;
    MatrimonyDatabase session;
    TextView editButton;
    TextView mobileText;
    TextView emailText;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        View view = inflater.inflate( R.layout.fragment_my_contact_details, container, false );
        this.activity   = this.getActivity();
        this.mainActivity   = (FragmentNavigator)this.getActivity();
        this.mainActivity.setToolbarTitle( "My Contact Details" );
        this.editButton = view.findViewById( R.id.tvContactDetails );
        this.mobileText = view.findViewById( R.id.tvMemberMobile );
        this.emailText = view.findViewById( R.id.tvMemberEmail );
        this.session = new MatrimonyDatabase( activity );

        // Only the first row of the login cursor is used; if there is none, the two fields keep
        // their layout text.
        Cursor cursor = this.session.getLogin();

        if( cursor.moveToFirst() )
        {
            String countryCode  = cursor.getString( cursor.getColumnIndex( "member_country_code" ) );
            String mobileNumber = cursor.getString( cursor.getColumnIndex( "member_mobile" ) );
            String email        = cursor.getString( cursor.getColumnIndex( "member_email" ) );
            // Formats as "(+" code ") " number, so code "44" and number "12345" show as "(+44)
            // 12345".
            this.mobileText.setText( "(+" + countryCode + ") " + mobileNumber );
            this.emailText.setText( email + "" );
        }
        // The cursor is closed in both paths, whether or not a row was found.
        cursor.close();

        this.editButton.setOnClickListener( this );

        return view;
    }

    @Override
    public void onClick( View v )
    {
        if( v == this.editButton )
        {
            Intent intent = new Intent( this.activity, EditContactDetailsActivity.class );
            // Request code 100 is not checked on return; onActivityResult reloads after any
            // result.
            startActivityForResult( intent, 100 );
        }
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Reload the stored contact details after editing
        this.session.close();
        // The session is closed and recreated, so the read below goes through a fresh instance and
        // shows the values saved by the edit screen.
        this.session = new MatrimonyDatabase( this.activity );

        Cursor cursor = this.session.getLogin();

        if( cursor.moveToFirst() )
        {
            String countryCode  = cursor.getString( cursor.getColumnIndex( "member_country_code" ) );
            String mobileNumber = cursor.getString( cursor.getColumnIndex( "member_mobile" ) );
            String email        = cursor.getString( cursor.getColumnIndex( "member_email" ) );
            this.mobileText.setText( "(+" + countryCode + ") " + mobileNumber );
            this.emailText.setText( email + "" );
        }
        cursor.close();
    }
}
