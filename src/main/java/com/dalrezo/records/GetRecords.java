/*
 * Runs the POST on a background thread and keeps what it learns in fields, the parsed records and
 * the alert text, which onPostExecute then reads on the UI thread to build the table or show the
 * alert. doInBackground returns null either way; whether records.getVerifyJSON() is true decides
 * which outcome is shown. Each row's Write button passes the ids of its own mid text view and of
 * itself, and RecordActivity returns those extras with its result, so the returned intent names
 * the row it came from.
 */
package com.dalrezo.records;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalrezo.R;
import com.dalrezo.https.DalreZoPostFields;
import com.dalrezo.https.HTTPSParam;
import com.dalrezo.https_trusted.HTTPSConnectionTrusted;
import com.dalrezo.json.JSONAlert;
import com.dalrezo.json.JSONRecords;
import com.dalrezo.userprofile.UserProfile;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Fetches the records to write from the server and lists them in horizontalViewRecords, each with
 * a button that opens it in RecordActivity as "writer". The outcome is shown under the Update
 * button, which is given back.
 */
public class GetRecords extends AsyncTask<String, Void, String> {

	String url;
	Context context;
	Activity activity;
	DalreZoPostFields postFields;
	/**
	 * Created with the task, so onPostExecute has an object to ask even when the request failed
	 * before anything was parsed.
	 */
	JSONRecords records = new JSONRecords();
	/**
	 * Set only when the answer was not a record list or the request failed; onPostExecute shows
	 * them.
	 */
	String dalreZoAlert;
	String dalreZoText;

	public GetRecords(String url, Context context, Activity activity, DalreZoPostFields postFields) {
		this.url = url;
		this.context = context;
		this.activity = activity;
		this.postFields = postFields;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			DefaultHttpClient httpsClient = new HTTPSConnectionTrusted().wrapperHttpsClient(new DefaultHttpClient());
			// Replaces the wrapped client's params with the connect and read timeouts from
			// HTTPSParam.
			httpsClient.setParams(new HTTPSParam(context, activity).getHttpParamsLogin());
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(postFields.getValuePairs(), "UTF-8"));
			httpPost.setHeader("User-Agent", context.getResources().getString(R.string.userAgent));
			InputStream is = httpsClient.execute(httpPost).getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops line ends, so they are added back before the whole body goes to
				// the JSON parsers.
				sb.append(line + "\n");
			}
			is.close();
			records.createUserProfileArrayList(sb.toString());
			if (!records.getVerifyJSON()) {
				// Not a list of records: the server's alert says why.
				JSONAlert alert = new JSONAlert(sb.toString());
				dalreZoAlert = alert.getAlert();
				dalreZoText = alert.getText();
			}
		} catch (Exception e) {
			e.printStackTrace();
			dalreZoAlert = "ERROR";
			dalreZoText = "Internet Connection error";
		}
		// onPostExecute reads the fields instead of this value.
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		TextView outcome = (TextView) activity.findViewById(R.id.textViewGetRecordsForWriting);
		Button update = (Button) activity.findViewById(R.id.buttonGetRecordsForWriting);
		// The button is given back in every outcome, before the early return below.
		update.setText("Update");
		update.setEnabled(true);
		if (!records.getVerifyJSON()) {
			// Both values are HTML-escaped and a null shows as "null", e.g. the failure path gives
			// ERROR:Internet Connection error in bold.
			outcome.setText(Html.fromHtml("<b>" + TextUtils.htmlEncode(String.valueOf(dalreZoAlert)) + ":"
					+ TextUtils.htmlEncode(String.valueOf(dalreZoText)) + "</b>"));
			return;
		}
		TableLayout table = new TableLayout(context);
		for (final UserProfile userProfile : records.getUserProfileArrayList()) {
			TableRow row = new TableRow(context);
			TextView name = new TextView(context);
			name.setText(userProfile.getFirstName() + " " + userProfile.getLastName() + "  ");
			final TextView mid = new TextView(context);
			// generateViewId gives each row's views unique ids, so the ids sent to RecordActivity
			// name exactly one row.
			mid.setId(View.generateViewId());
			mid.setText(userProfile.getMid() + "  ");
			final Button write = new Button(context);
			write.setId(View.generateViewId());
			write.setText("Write");
			write.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, RecordActivity.class);
					// UserProfile is Serializable, so the whole record travels in the intent.
					intent.putExtra("userProfile", userProfile);
					intent.putExtra("function", "writer");
					intent.putExtra("textViewId", mid.getId());
					intent.putExtra("buttonId", write.getId());
					// Request code 1; WriteNfc sets RESULT_FIRST_USER, which equals 1, together
					// with this same intent.
					activity.startActivityForResult(intent, 1);
				}
			});
			row.addView(name);
			row.addView(mid);
			row.addView(write);
			table.addView(row);
		}
		HorizontalScrollView horizontalViewRecords = (HorizontalScrollView) activity.findViewById(R.id.horizontalViewRecords);
		// A HorizontalScrollView holds only one child, so without removing the old table a second
		// update would throw when adding the new one.
		horizontalViewRecords.removeAllViews();
		horizontalViewRecords.addView(table);
		horizontalViewRecords.setVisibility(View.VISIBLE);
		outcome.setText(records.getUserProfileArrayList().size() + " records to write");
	}
}
