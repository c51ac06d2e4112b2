/*
 * Lists the certificates stored in the allowed_certificates table of the settings database and
 * lets the user delete them one at a time by swiping left, or all at once with a button. The
 * adapter keeps no copy of the data: getItemCount and onBindViewHolder each call
 * getAllowedCertificates, which queries the table again, so the list shows whatever the database
 * holds at bind time. Each deletion opens a writable connection, deletes by _id, shows a toast
 * with the result, closes the connection and then notifies the adapter. Tapping a row shows its
 * domain and name in a dialog, and the OK button closes the screen.
 */
package com.torberex.gma.monitor.settings;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torberex.gma.client.ssl.AllowedCertificate;
import com.torberex.gma.client.widgets.AlertDialog;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Boast;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.db.helpers.SettingsDbHelper;

import java.util.ArrayList;
import java.util.List;

public class ManageAllowedCertificatesActivity extends AppCompatActivity {
   @Override
   protected void onCreate(final Bundle pSavedInstanceState) {
      super.onCreate(pSavedInstanceState);
      Log.v("protected void onCreate(savedInstanceState='", pSavedInstanceState, "')");

      setContentView(R.layout.gma_activity_manage_allowed_certificates);
      // Created before the listeners so the clear-all and swipe handlers can both notify the same
      // adapter.
      final AllowedCertificatesViewAdapter allowedCertificatesViewAdapter = new AllowedCertificatesViewAdapter();

      Button ok = (Button)findViewById(R.id.gmaManageAllowedCertificatesOk);
      ok.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View pView) {
            Log.v("public void onClick(v='", pView, "')");

            finish();
         }
      });

      Button clearAll = (Button)findViewById(R.id.gmaManageAllowedCertificatesClearAll);
      clearAll.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View pView) {
            Log.v("public void onClick(v='", pView, "')");

            SettingsDbHelper settingsDbHelper = new SettingsDbHelper(ManageAllowedCertificatesActivity.this);
            SQLiteDatabase   database         = settingsDbHelper.getWritableDatabase();
            int              deletedRows      = 0;
            // Rows are deleted one by one by id; success is reported only if the total removed
            // equals the number listed, e.g. 3 listed and 3 deleted shows "removed 3", and an
            // empty table also counts as success with 0.
            List<AllowedCertificate> allowedCertificates = getAllowedCertificates();
            for (AllowedCertificate allowedCertificate : allowedCertificates) {
               deletedRows += database.delete("allowed_certificates", "_id = ?", new String[]{ String.valueOf(allowedCertificate.getId()) });
            }
            if (deletedRows == allowedCertificates.size()) {
               Boast.showText(ManageAllowedCertificatesActivity.this, getString(R.string.removed_allowed_certificates, String.valueOf(deletedRows)), Toast.LENGTH_SHORT);
            }
            else {
               Boast.showText(ManageAllowedCertificatesActivity.this, R.string.couldn_t_remove_allowed_certificates, Toast.LENGTH_SHORT);
            }

            database.close();
            settingsDbHelper.close();

            // A full refresh is enough because the adapter re-queries the table, which is now
            // empty.
            allowedCertificatesViewAdapter.notifyDataSetChanged();
         }
      });

      // Get the RecyclerView
      RecyclerView recyclerView = (RecyclerView)findViewById(R.id.gmaManageAllowedCertificatesRecyclerView);

      // Set up the RecyclerView
      recyclerView.setHasFixedSize(true);
      recyclerView.setItemAnimator(new DefaultItemAnimator());
      recyclerView.setLayoutManager(new LinearLayoutManager(this));
      recyclerView.setAdapter(allowedCertificatesViewAdapter);

      // No drag directions and only left swipes are handled, so rows can be removed but never
      // reordered.
      ItemTouchHelper.SimpleCallback simpleItemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
         @Override
         public boolean onMove(RecyclerView pRecyclerView, RecyclerView.ViewHolder pViewHolder, RecyclerView.ViewHolder pViewHolderTarget) {
            Log.v("public boolean onMove(recyclerView='", pRecyclerView, "', viewHolder='", pViewHolder, "', target='", pViewHolderTarget, "')");

            // Force the swipe, do nothing
            return false;
         }

         @Override
         public void onSwiped(RecyclerView.ViewHolder pViewHolder, int pSwipeDirection) {
            Log.v("public void onSwiped(viewHolder='", pViewHolder, "', swipeDir='", pSwipeDirection, "')");

            // The position indexes a fresh query that has the same columns and no ordering as the
            // one the adapter binds from, so it relies on the database returning rows in the same
            // order.
            int                       adapterPosition      = ((AllowedCertificatesViewAdapter.ViewHolder)pViewHolder).getAdapterPosition();
            List<AllowedCertificate> allowedCertificates = getAllowedCertificates();
            AllowedCertificate       allowedCertificate  = allowedCertificates.get(adapterPosition);

            SettingsDbHelper settingsDbHelper = new SettingsDbHelper(ManageAllowedCertificatesActivity.this);
            SQLiteDatabase   database          = settingsDbHelper.getWritableDatabase();
            int              deletedRows       = database.delete("allowed_certificates", "_id = ?", new String[]{ String.valueOf(allowedCertificate.getId()) });
            // Deleting by _id removes at most one row, so anything other than 1 is reported as a
            // failure.
            if (deletedRows == 1) {
               Boast.showText(ManageAllowedCertificatesActivity.this, getString(R.string.removed_allowed_certificates_from_url, String.valueOf(deletedRows), allowedCertificate.getDomain()), Toast.LENGTH_LONG);
            }
            else {
               Boast.showText(ManageAllowedCertificatesActivity.this, getString(R.string.couldn_t_remove_allowed_certificates_from_url, allowedCertificate.getDomain()), Toast.LENGTH_LONG);
            }

            database.close();
            settingsDbHelper.close();

            // Notified after the row is deleted, so the re-queried item count is already one
            // lower, as RecyclerView expects.
            allowedCertificatesViewAdapter.notifyItemRemoved(adapterPosition);
         }
      };

      // Attach the item touch helper to the RecyclerView
      new ItemTouchHelper(simpleItemTouchHelperCallback).attachToRecyclerView(recyclerView);
   }

   /**
    * Reads _id, name and domain from every row, with no filter or ordering, and closes the cursor
    * and helper before returning; it runs again on every count and bind.
    */
   private ArrayList<AllowedCertificate> getAllowedCertificates() {
      ArrayList<AllowedCertificate> output = new ArrayList<AllowedCertificate>();

      // Connect to the database
      SettingsDbHelper    settingsDbHelper = new SettingsDbHelper(ManageAllowedCertificatesActivity.this);
      SQLiteDatabase      database         = settingsDbHelper.getReadableDatabase();
      String              table            = "allowed_certificates";
      String[]            columns          = new String[] { "_id", "name", "domain" };
      String              selection        = null;
      String[]            selectionArgs    = null;
      String              groupBy          = null;
      String              having           = null;
      String              orderBy          = null;
      Cursor              cursor           = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
      // moveToFirst returns false on an empty table, so the loop is skipped and an empty list is
      // returned.
      if (cursor.moveToFirst()) {
         while (!cursor.isAfterLast()) {
            // Columns are looked up by name, so this depends only on the names listed in columns,
            // not on their order.
            AllowedCertificate currentRow = new AllowedCertificate(cursor.getLong(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("domain")));
            output.add(currentRow);
            cursor.moveToNext();
         }
      }
      cursor.close();

      // Release database
      settingsDbHelper.close();

      return output;
   }

   private class AllowedCertificatesViewAdapter extends RecyclerView.Adapter<AllowedCertificatesViewAdapter.ViewHolder> {
      // Create new views (invoked by the layout manager)
      @Override
      public ViewHolder onCreateViewHolder(ViewGroup pParent, int pViewType) {
         Log.v("public ViewHolder onCreateViewHolder(parent='", pParent, "', viewType='", pViewType, "')");

         // Create a new view
         View view = getLayoutInflater().inflate(R.layout.gma_recycler_view_manage_allowed_certificates_item, pParent, false);

         ViewHolder viewHolder = new ViewHolder(view);
         return viewHolder;
      }

      // Replace the contents of a view (invoked by the layout manager)
      @Override
      public void onBindViewHolder(ViewHolder pViewHolder, int pPosition) {
         Log.v("public void onBindViewHolder(holder='", pViewHolder, "', position='", pPosition, "')");

         // - Get element from your dataset at this position
         // - Replace the contents of the view with that element
         final AllowedCertificate allowedCertificate = getAllowedCertificates().get(pPosition);
         // Domain and name on separate lines; the same text is reused as the dialog message on
         // tap.
         final String             content            = allowedCertificate.getDomain() + "\n" + allowedCertificate.getName();

         pViewHolder.mTextView.setText(content);
         pViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
               Log.v("public void onClick(v='", pView, "')");

               AlertDialog alert = new AlertDialog(ManageAllowedCertificatesActivity.this);
               alert.setMessage(content);
               alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface pDialog, int pWhich) {
                     Log.v("public void onClick(dialog='", pDialog, "', which='", pWhich, "')");
                     pDialog.dismiss();
                  }
               });
               alert.show();
            }
         });
      }

      // Return the size of your dataset (invoked by the layout manager)
      @Override
      public int getItemCount() {
         // Each call runs a full query, so the count always matches the current contents of the
         // table.
         return getAllowedCertificates().size();
      }

      // Provide a reference to the views for each data item
      // Complex data items may need more than one view per item, and
      // you provide access to all the views for a data item in a view holder
      class ViewHolder extends RecyclerView.ViewHolder {
         public TextView mTextView;

         public ViewHolder(View pView) {
            super(pView);
            Log.v("public ViewHolder(view='", pView, "')");

            // Each row holds only this title view, which shows the domain and name text.
            mTextView = (TextView)pView.findViewById(R.id.recyclerViewListItemTitleText);
         }
      }
   }
}
