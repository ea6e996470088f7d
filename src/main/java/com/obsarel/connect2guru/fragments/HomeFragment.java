/*
 * Shows six category cards on the home screen, filling each card's name and description from
 * server JSON or from the local database, and opens ClassListActivity when a card or its text is
 * tapped. onCreateView binds the views and click listeners, then calls setCatData. setCatData
 * chooses populateFromServer when the device reports a connection and cat_data is set; otherwise
 * it chooses populateFromDB. The server path writes the parsed list back with updateCategory, so a
 * later offline start reads the last list seen. GetCategory does the same parse from a live GET
 * request, off the main thread, and both paths call loadCategory to animate the cards in.
 */
package com.obsarel.connect2guru.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsarel.connect2guru.Activity.ClassListActivity;
import com.obsarel.connect2guru.R;
import com.obsarel.connect2guru.controller.ConnectionDetector;
import com.obsarel.connect2guru.controller.DatabaseHandler;
import com.obsarel.connect2guru.controller.JSONParser;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
	ConnectionDetector cd;
	ProgressBar loading_progress;
	DatabaseHandler db;
	JSONParser parser;
	 /**
	  * Endpoint for the category list, fetched with GET, without parameters, by GetCategory.
	  */
	 String url = "http://www.tutoring-service.example/Services/MasterService.aspx?mode=CategoryList";
	 /**
	  * Raw category JSON text, read once at the end of onCreateView. It must be assigned before
	  * the view is created for the server path to be taken; a null value sends setCatData to the
	  * database cache.
	  */
	 public String cat_data;
	/**
	 * Fetches the category list on a worker thread and fills the cards on the main thread. It
	 * reads the fragment's progress bar, text views and db, so it must be executed only after
	 * onCreateView has bound them.
	 */
	public class GetCategory extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before doInBackground, so the spinner shows for the whole
			// request.
			loading_progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(JSONObject json) {

			super.onPostExecute(json);
			// The spinner is hidden and the reveal started before parsing, so the cards appear
			// even when the response cannot be read.
			loading_progress.setVisibility(View.GONE);
			loadCategory();
			try {
				// A null response makes this call throw NullPointerException, and a missing key
				// throws JSONException; both are logged by the catch below. Either way
				// db.updateCategory is skipped, and cards already filled keep their new text.
				JSONArray catList = json.getJSONArray("CategoryList");
				LinkedHashMap<String, String> dbDataMap = new LinkedHashMap<String, String>();
				int i = 0;
				for (i = 0; i < catList.length(); i++) {
					JSONObject c = catList.getJSONObject(i);

					// The value is discarded; the call only makes an entry without an ID throw and
					// end the loop.
					c.getString("ID");

					String catName = c.getString("CategoryName");

					String catDesc = c.getString("Description");
					// Keyed by name: two entries with the same name leave one map entry holding
					// the later description, while each still fills its own card.
					dbDataMap.put(catName, catDesc);
					// Only indexes 0 to 5 have a card. With eight entries, entries 6 and 7 reach
					// the map and the database but are shown on no card.
					switch (i) {
					case 0:
						catName1.setText(catName);
						catDesc1.setText(catDesc);
						break;
					case 1:
						catName2.setText(catName);
						catDesc2.setText(catDesc);
						break;
					case 2:
						catName3.setText(catName);
						catDesc3.setText(catDesc);
						break;
					case 3:
						catName4.setText(catName);
						catDesc4.setText(catDesc);
						break;
					case 4:
						catName5.setText(catName);
						catDesc5.setText(catDesc);
						break;
					case 5:
						catName6.setText(catName);
						catDesc6.setText(catDesc);
						break;
					}
				}
				// Reached only if every entry parsed; the LinkedHashMap hands the rows over in
				// server order.
				db.updateCategory(dbDataMap);

			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			// Runs on the worker thread with a new parser for each task; the execute arguments are
			// not read.
			parser = new JSONParser();

			JSONObject response = parser.makeHttpRequest(url, "GET", null);

			return response;

		}
	}

	/**
	 * Request code passed with every ClassListActivity launch from this screen; all six categories
	 * use the same value, 3.
	 */
	private int reqCode = 3;

	/**
	 * Only defers to the base class; all view and helper setup happens in onCreateView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false: the container only supplies layout parameters, and the fragment
		// manager adds the view itself.
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		// Both helpers are built from the inflated view's context and must exist before setCatData
		// runs at the end of this method.
		cd = new ConnectionDetector(view.getContext());
		db=new DatabaseHandler(view.getContext());
		loading_progress = (ProgressBar) view
				.findViewById(R.id.progress_loading);

		// Each card, and below it each name and description text, starts ClassListActivity with a
		// fixed number from 1 to 6 plus a fixed name and description. These extras do not come
		// from the loaded data. If the server reorders its list, a card shows the server's text
		// but still sends its own position's fixed values.
		cat1 = (CardView) view.findViewById(R.id.cat_1);
		cat1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// container is the captured method parameter, hence final; its context builds the
				// intent.
				Intent intent = new Intent(container.getContext(),
						ClassListActivity.class);
				intent.putExtra("cat", 1);
				intent.putExtra("cat_name", "Curriculum");
				intent.putExtra("cat_desc", "Short Curriculum Desc");
				startActivityForResult(intent, reqCode);
			}
		});

		cat2 = (CardView) view.findViewById(R.id.cat_2);
		cat2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(container.getContext(),
						ClassListActivity.class);
				intent.putExtra("cat", 2);
				intent.putExtra("cat_name", "Skill Development");
				intent.putExtra("cat_desc", "Short Skill Development Desc");
				startActivityForResult(intent, reqCode);
			}
		});

		cat3 = (CardView) view.findViewById(R.id.cat_3);
		cat3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(container.getContext(),
						ClassListActivity.class);
				intent.putExtra("cat", 3);
				intent.putExtra("cat_name", "Competative Exams");
				intent.putExtra("cat_desc", "Short Competative Exams Desc");
				startActivityForResult(intent, reqCode);
			}
		});

		cat4 = (CardView) view.findViewById(R.id.cat_4);
		cat4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(container.getContext(),
						ClassListActivity.class);
				intent.putExtra("cat", 4);
				intent.putExtra("cat_name", "Sports");
				intent.putExtra("cat_desc", "Short Sports Desc");
				startActivityForResult(intent, reqCode);
			}
		});

		cat5 = (CardView) view.findViewById(R.id.cat_5);
		cat5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(container.getContext(),
						ClassListActivity.class);
				intent.putExtra("cat", 5);
				intent.putExtra("cat_name", "Scholarship Exams");
				intent.putExtra("cat_desc", "Short Scholarship Exams Desc");
				startActivityForResult(intent, reqCode);
			}
		});

		cat6 = (CardView) view.findViewById(R.id.cat_6);
		cat6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(container.getContext(),
						ClassListActivity.class);
				intent.putExtra("cat", 6);
				intent.putExtra("cat_name", "Workshops/ Events");
				intent.putExtra("cat_desc",
						"Workshops/ Events Competative Exams Desc");
				startActivityForResult(intent, reqCode);
			}
		});

		// Name views; each gets a listener repeating its card's listener, so a tap on the text
		// opens the same category.
		catName1 = (TextView) view.findViewById(R.id.cat_info_1);
		catName2 = (TextView) view.findViewById(R.id.cat_info_2);
		catName3 = (TextView) view.findViewById(R.id.cat_info_3);
		catName4 = (TextView) view.findViewById(R.id.cat_info_4);
		catName5 = (TextView) view.findViewById(R.id.cat_info_5);
		catName6 = (TextView) view.findViewById(R.id.cat_info_6);
		catName1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(container.getContext(),
						ClassListActivity.class);
				intent.putExtra("cat", 1);
				intent.putExtra("cat_name", "Curriculum");
				intent.putExtra("cat_desc", "Short Curriculum Desc");
				startActivityForResult(intent, reqCode);
			}
		});
		catName2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(container.getContext(),
						ClassListActivity.class);
				intent.putExtra("cat", 2);
				intent.putExtra("cat_name", "Skill Development");
				intent.putExtra("cat_desc", "Short Skill Development Desc");
				startActivityForResult(intent, reqCode);
			}
		});
		catName3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(container.getContext(),
						ClassListActivity.class);
				intent.putExtra("cat", 3);
				intent.putExtra("cat_name", "Competative Exams");
				intent.putExtra("cat_desc", "Short Competative Exams Desc");
				startActivityForResult(intent, reqCode);
			}
		});
		catName4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(container.getContext(),
						ClassListActivity.class);
				intent.putExtra("cat", 4);
				intent.putExtra("cat_name", "Sports");
				intent.putExtra("cat_desc", "Short Sports Desc");
				startActivityForResult(intent, reqCode);
			}
		});
		catName5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(container.getContext(),
						ClassListActivity.class);
				intent.putExtra("cat", 5);
				intent.putExtra("cat_name", "Scholarship Exams");
				intent.putExtra("cat_desc", "Short Scholarship Exams Desc");
				startActivityForResult(intent, reqCode);
			}
		});
		catName6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(container.getContext(),
						ClassListActivity.class);
				intent.putExtra("cat", 6);
				intent.putExtra("cat_name", "Workshops/ Events");
				intent.putExtra("cat_desc",
						"Workshops/ Events Competative Exams Desc");
				startActivityForResult(intent, reqCode);
			}
		});

		// Description views, wired the same way as the name views, with the same extras per index.
		catDesc1 = (TextView) view.findViewById(R.id.cat_desc_1);
		catDesc2 = (TextView) view.findViewById(R.id.cat_desc_2);
		catDesc3 = (TextView) view.findViewById(R.id.cat_desc_3);
		catDesc4 = (TextView) view.findViewById(R.id.cat_desc_4);
		catDesc5 = (TextView) view.findViewById(R.id.cat_desc_5);
		catDesc6 = (TextView) view.findViewById(R.id.cat_desc_6);
		catDesc1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(container.getContext(),
						ClassListActivity.class);
				intent.putExtra("cat", 1);
				intent.putExtra("cat_name", "Curriculum");
				intent.putExtra("cat_desc", "Short Curriculum Desc");
				startActivityForResult(intent, reqCode);
			}
		});
		catDesc2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(container.getContext(),
						ClassListActivity.class);
				intent.putExtra("cat", 2);
				intent.putExtra("cat_name", "Skill Development");
				intent.putExtra("cat_desc", "Short Skill Development Desc");
				startActivityForResult(intent, reqCode);
			}
		});
		catDesc3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(container.getContext(),
						ClassListActivity.class);
				intent.putExtra("cat", 3);
				intent.putExtra("cat_name", "Competative Exams");
				intent.putExtra("cat_desc", "Short Competative Exams Desc");
				startActivityForResult(intent, reqCode);
			}
		});
		catDesc4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(container.getContext(),
						ClassListActivity.class);
				intent.putExtra("cat", 4);
				intent.putExtra("cat_name", "Sports");
				intent.putExtra("cat_desc", "Short Sports Desc");
				startActivityForResult(intent, reqCode);
			}
		});
		catDesc5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(container.getContext(),
						ClassListActivity.class);
				intent.putExtra("cat", 5);
				intent.putExtra("cat_name", "Scholarship Exams");
				intent.putExtra("cat_desc", "Short Scholarship Exams Desc");
				startActivityForResult(intent, reqCode);
			}
		});
		catDesc6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(container.getContext(),
						ClassListActivity.class);
				intent.putExtra("cat", 6);
				intent.putExtra("cat_name", "Workshops/ Events");
				intent.putExtra("cat_desc",
						"Workshops/ Events Competative Exams Desc");
				startActivityForResult(intent, reqCode);
			}
		});
		// Runs last because both populate paths write to the text views and loadCategory animates
		// the cards bound above.
		setCatData(cat_data);
		return view;
	}
// Uses the given server data when online and present, otherwise the cached categories.
public void setCatData(String catdata)
{
	// cd is only set in onCreateView, so this method must not run before the view exists. When
	// online with null catdata, the database path is taken.
	if (cd.isConnectingToInternet() && catdata!=null) {
		populateFromServer(catdata);
	} else {
		populateFromDB();
	}
}
	/**
	 * Parses the given text, fills the cards in list order and writes the list back to the
	 * database as the new cache.
	 */
	private void populateFromServer(String catdata) {
		JSONObject json = null;
		try {
			// A parse failure is logged, and the cached categories are shown instead.
			json = new JSONObject(catdata);
		} catch (JSONException e) {
			e.printStackTrace();
			populateFromDB();
			return;
		}
		// The progress bar is hidden and the cards are revealed before the list is read.
		loading_progress.setVisibility(View.GONE);
		loadCategory();
		try {
			// A JSONException from a missing key or bad entry stops the loop: earlier cards keep
			// their new text, later ones keep the old, and the database is not updated.
			JSONArray catList = json.getJSONArray("CategoryList");
			LinkedHashMap<String, String> dbDataMap = new LinkedHashMap<String, String>();
			int i = 0;
			for (i = 0; i < catList.length(); i++) {
				JSONObject c = catList.getJSONObject(i);

				// The result is discarded; the call only rejects an entry without an ID.
				c.getString("ID");

				String catName = c.getString("CategoryName");

				String catDesc = c.getString("Description");
				dbDataMap.put(catName, catDesc);
				// List index i fills card i plus 1; for example, i equal to 2 fills catName3 and
				// catDesc3. Indexes of 6 and up fill no card.
				switch (i) {
				case 0:
					catName1.setText(catName);
					catDesc1.setText(catDesc);
					break;
				case 1:
					catName2.setText(catName);
					catDesc2.setText(catDesc);
					break;
				case 2:
					catName3.setText(catName);
					catDesc3.setText(catDesc);
					break;
				case 3:
					catName4.setText(catName);
					catDesc4.setText(catDesc);
					break;
				case 4:
					catName5.setText(catName);
					catDesc5.setText(catDesc);
					break;
				case 5:
					catName6.setText(catName);
					catDesc6.setText(catDesc);
					break;
				}
			}
			// Refreshes the cache from the full list, including entries beyond the sixth, in
			// server order.
			db.updateCategory(dbDataMap);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows cached categories in the iteration order of the map from getCategory, the first six in
	 * cards 1 to 6. With an empty map, the cards' text is left as it was, but they are still
	 * animated in.
	 */
	private void populateFromDB() {
		loadCategory();
		LinkedHashMap<String, String> dbdataMap = db.getCategory();
		int i = 0;
		for (String catName : dbdataMap.keySet()) {
			String catDesc = dbdataMap.get(catName);
			switch (i) {
			case 0:
				catName1.setText(catName);
				catDesc1.setText(catDesc);
				break;
			case 1:
				catName2.setText(catName);
				catDesc2.setText(catDesc);
				break;
			case 2:
				catName3.setText(catName);
				catDesc3.setText(catDesc);
				break;
			case 3:
				catName4.setText(catName);
				catDesc4.setText(catDesc);
				break;
			case 4:
				catName5.setText(catName);
				catDesc5.setText(catDesc);
				break;
			case 5:
				catName6.setText(catName);
				catDesc6.setText(catDesc);
				break;
			}
			// Advanced by hand because the loop walks keys, not indexes, and the switch needs the
			// position.
			i++;
		}
	}

	/**
	 * Bound in onCreateView. Number n matches list index n minus 1 in the populate switches and
	 * category n in the click extras.
	 */
	CardView cat1, cat2, cat3, cat4, cat5, cat6;
	TextView catName1, catName2, catName3, catName4, catName5, catName6;
	TextView catDesc1, catDesc2, catDesc3, catDesc4, catDesc5, catDesc6;

	/**
	 * Only defers to the base class; nothing is kept from the activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	// Reveals the category cards one after another with a fade and scale-in animation.
	private void loadCategory() {
		// new Handler() binds to the calling thread's looper, here the main thread since both
		// callers run there, so the runnables may touch views. Delays stagger the cards: card 1 at
		// 50 ms, card 2 at 100 and card 3 at 150, each for 300 ms, so card 3 finishes at 450 ms.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				ObjectAnimator alpha = ObjectAnimator.ofFloat(cat1, "alpha",
						0.0f, 1.0f);
				ObjectAnimator scaleY = ObjectAnimator.ofFloat(cat1, "scaleY",
						0.0f, 1.0f);
				ObjectAnimator scaleX = ObjectAnimator.ofFloat(cat1, "scaleX",
						0.0f, 1.0f);
				AnimatorSet animationSet = new AnimatorSet();
				animationSet.playTogether(scaleY, scaleX, alpha);
				// The duration applies to all three child animators, so alpha and both scales
				// finish together.
				animationSet.setDuration(300);
				animationSet.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {

					}
				});
				animationSet.start();
				// The card is made visible in the same runnable that starts its animation.
				cat1.setVisibility(View.VISIBLE);
			}
		}, 50);

		// Starts 50 ms after card 1, so the two animations overlap for 250 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ObjectAnimator alpha = ObjectAnimator.ofFloat(cat2, "alpha",
						0.0f, 1.0f);
				ObjectAnimator scaleY = ObjectAnimator.ofFloat(cat2, "scaleY",
						0.0f, 1.0f);
				ObjectAnimator scaleX = ObjectAnimator.ofFloat(cat2, "scaleX",
						0.0f, 1.0f);
				AnimatorSet animationSet = new AnimatorSet();
				animationSet.playTogether(scaleY, scaleX, alpha);
				animationSet.setDuration(300);
				animationSet.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {

					}
				});
				animationSet.start();
				cat2.setVisibility(View.VISIBLE);
			}
		}, 100);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				ObjectAnimator alpha = ObjectAnimator.ofFloat(cat3, "alpha",
						0.0f, 1.0f);
				ObjectAnimator scaleY = ObjectAnimator.ofFloat(cat3, "scaleY",
						0.0f, 1.0f);
				ObjectAnimator scaleX = ObjectAnimator.ofFloat(cat3, "scaleX",
						0.0f, 1.0f);
				AnimatorSet animationSet = new AnimatorSet();
				animationSet.playTogether(scaleY, scaleX, alpha);
				animationSet.setDuration(300);
				animationSet.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {

					}
				});
				animationSet.start();
				cat3.setVisibility(View.VISIBLE);
			}
		}, 150);
		// Card 4 is posted at 200 ms and ends at 500 ms.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				ObjectAnimator alpha = ObjectAnimator.ofFloat(cat4, "alpha",
						0.0f, 1.0f);
				ObjectAnimator scaleY = ObjectAnimator.ofFloat(cat4, "scaleY",
						0.0f, 1.0f);
				ObjectAnimator scaleX = ObjectAnimator.ofFloat(cat4, "scaleX",
						0.0f, 1.0f);
				AnimatorSet animationSet = new AnimatorSet();
				animationSet.playTogether(scaleY, scaleX, alpha);
				animationSet.setDuration(300);
				animationSet.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {

					}
				});
				animationSet.start();
				cat4.setVisibility(View.VISIBLE);
			}
		}, 200);
		// Also posted at 200 ms, so this set runs alongside card 4 rather than after it.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				ObjectAnimator alpha = ObjectAnimator.ofFloat(cat6, "alpha",
						0.0f, 1.0f);
				ObjectAnimator scaleY = ObjectAnimator.ofFloat(cat6, "scaleY",
						0.0f, 1.0f);
				ObjectAnimator scaleX = ObjectAnimator.ofFloat(cat6, "scaleX",
						0.0f, 1.0f);
				AnimatorSet animationSet = new AnimatorSet();
				// Cards 5 and 6 share one set of six animators, so they grow in together with card
				// 4 and all three end at 500 ms.
				animationSet.playTogether(scaleY, scaleX, alpha,
						ObjectAnimator.ofFloat(cat5, "alpha", 0.0f, 1.0f),
						ObjectAnimator.ofFloat(cat5, "scaleY", 0.0f, 1.0f),
						ObjectAnimator.ofFloat(cat5, "scaleX", 0.0f, 1.0f));
				animationSet.setDuration(300);
				animationSet.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {

					}
				});
				animationSet.start();
				// Both cards are shown together, matching their shared animation.
				cat5.setVisibility(View.VISIBLE);
				cat6.setVisibility(View.VISIBLE);
			}
		}, 200);
	}

}
