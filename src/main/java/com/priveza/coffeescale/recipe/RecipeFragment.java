/*
 * Lists the locally stored brewprints newest first, opens one in a detail activity on tap, and
 * deletes one after a confirmation dialog on long press. onCreateView builds the list and adapter,
 * registers with EventBus and starts a background load. The load's result replaces
 * brewprintEntities on the UI thread, and an empty result swaps in a profile fragment instead. A
 * ReloadBrewingPrintEvent reruns the load, and either a non-empty load or a deletion posts an
 * UpdateBrewingsEvent.
 */
package com.priveza.coffeescale.recipe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.priveza.acaiacoffee.dataadapter.ImageAdapter;
import com.priveza.acaiacoffee.entities.BrewprintEntity;
import com.priveza.acaiacoffee.misc.CurrentUnitHelper;
import com.priveza.acaiacoffee.misc.DataDeleter;
import com.priveza.acaiacoffee.newbeanstash.SquaredImageView;
import com.priveza.acaiacoffee.newbrewprint.RecipeContentActivityNew;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.events.UpdateBrewingsEvent;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.BrewingToolConstants;
import com.priveza.newrecipe.ReloadBrewingPrintEvent;
import com.garravio.profile.MainProfileBrewPrintFragment;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RecipeFragment extends Fragment {

	private View view;
	private RecipeItemAdapter adapter;
	public ListView recipeList;
	/**
	 * This is null until the first load finishes, and until then getCount reports 0; it is
	 * assigned and shrunk only on the UI thread.
	 */
	private List<BrewprintEntity> brewprintEntities;

	public RecipeFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_recipe_main, container, false);
		// initViews has to run before the load starts, because the load's UI callback notifies the
		// adapter that initViews creates.
		initViews(view);
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
		}
		reload_from_local();
		return view;
	}



	/**
	 * Runs the query on a new thread to keep the database read off the UI thread; the 10 ms sleep
	 * only delays the thread's start.
	 */
	private void reload_from_local() {
		try {
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(10);
					} catch (Exception e) {
					}
					try {
						final List<BrewprintEntity> loaded = BrewprintEntity
								.findWithQuery(
										BrewprintEntity.class,
										"select * from "
												+ BrewprintEntity
														.getTableName(BrewprintEntity.class)
												+ " order by starttime desc");
						// The list is swapped and the adapter told on the UI thread. getActivity()
						// returns null once the fragment is detached; the resulting exception is logged
						// by the surrounding catch.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The field is replaced and the adapter notified in one UI-thread
								// step, so the adapter's count and its rows change together.
								brewprintEntities = loaded;
								adapter.notifyDataSetChanged();

								// UpdateBrewingsEvent is posted only when at least one brewprint
								// was loaded.
								if (loaded.size() > 0) {
									EventBus.getDefault().post(
											new UpdateBrewingsEvent());
								}
							}
						});
						// This check runs on the worker thread; commitAllowingStateLoss lets the
						// empty-view replacement go through even after the host has saved its
						// state.
						if (loaded.size() == 0) {
							MainProfileBrewPrintFragment profileFragment = new MainProfileBrewPrintFragment();
							getChildFragmentManager()
									.beginTransaction()
									.replace(R.id.recipe_fragment_container,
											profileFragment)
									.commitAllowingStateLoss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// This pairs with the registration in onCreateView, and as there, any failure is
			// swallowed.
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
		}
	}

	/**
	 * EventBus finds this handler by its onEvent name; reload_from_local starts its own thread, so
	 * the posting thread does not matter.
	 */
	public void onEvent(ReloadBrewingPrintEvent reloadBrewingPrintEvent) {
		reload_from_local();
	}

	private void initViews(View frameView) {
		if (getActivity() == null) {
			return;
		}
		recipeList = (ListView) frameView.findViewById(R.id.recipe_list);
		adapter = new RecipeItemAdapter(getActivity().getLayoutInflater());
		recipeList.setAdapter(adapter);
		recipeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent viewBrewprintIntent = new Intent();
				viewBrewprintIntent
						.setClass(getActivity(), RecipeContentActivityNew.class);

				Bundle extras = new Bundle();
				// Rows map one-to-one to positions in brewprintEntities, so the tapped position
				// picks the entity; the entity's database id, not the position, goes to the detail
				// activity.
				extras.putLong("brewpint_entity_id", brewprintEntities.get(position).getId());
				viewBrewprintIntent.putExtras(extras);
				startActivity(viewBrewprintIntent);

			}
		});

		// long click asks whether to delete the brewprint
		recipeList
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {

						getAlertDialog(position).show();
						// Returning true consumes the long press, so the ordinary click does not
						// fire as well.
						return true;
					}
				});
	}

	private AlertDialog getAlertDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(ApplicationUtils.getResStr(getActivity(),
				R.string.msg_delete_recipe_title));
		builder.setPositiveButton(
				ApplicationUtils.getResStr(getActivity(), R.string.string_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Deletes the entry at the captured position; resetting the adapter and
						// invalidating the views forces every visible row to rebind to the shorter
						// list.
						adapter.remove(position);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
							recipeList.setAdapter(adapter);
							recipeList.invalidateViews();
							EventBus.getDefault().post(new UpdateBrewingsEvent());
						}
					}
				});
		builder.setNegativeButton(ApplicationUtils.getResStr(getActivity(),
				R.string.string_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// User cancelled the dialog
			}
		});
		return builder.create();
	}

	/**
	 * Caches each row's child views in the row's tag, so findViewById runs only when a row is
	 * first inflated.
	 */
	static class ViewHolder {
		SquaredImageView imgRecipe;
		TextView beanName, BWRatio, date;
		ImageView lock;
		RatingBar rating;
		View viewBlack;
	}

	class RecipeItemAdapter extends BaseAdapter {
		private LayoutInflater mInflator;

		public RecipeItemAdapter(LayoutInflater mInflator) {
			super();
			this.mInflator = mInflator;
		}

		@Override
		public int getCount() {
			if (brewprintEntities != null) {
				return brewprintEntities.size();
			} else {
				return 0;
			}
		}

		public void remove(int position) {
			if (brewprintEntities != null) {
				if (brewprintEntities.size() >= position) {
					// DataDeleter deletes the stored brewprint in the background before the entry
					// leaves the in-memory list.
					DataDeleter.deleteBrewprintInBackground(brewprintEntities
							.get(position));

					brewprintEntities.remove(position);

				}
				// Once the last entry is gone, the profile fragment replaces the content, just as
				// after an empty load.
				if (getCount() == 0) {
					try {
						// no data left, show the empty view
						showEmptyFragment();
					} catch (Exception e) {
					}
				}
			}

		}

		private void showEmptyFragment() {
			MainProfileBrewPrintFragment profileFragment = new MainProfileBrewPrintFragment();
			getChildFragmentManager().beginTransaction()
					.replace(R.id.recipe_fragment_container, profileFragment)
					.commitAllowingStateLoss();
		}

		@Override
		public BrewprintEntity getItem(int position) {
			if (brewprintEntities != null) {
				return brewprintEntities.get(position);
			} else {
				return null;
			}

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			if (view == null) {
				// A new row is inflated only when no recycled view is offered.
				view = mInflator.inflate(R.layout.recipe_list_item, null);
				viewHolder = new ViewHolder();

				viewHolder.imgRecipe = (SquaredImageView) view.findViewById(R.id.recipe_item_img);

				viewHolder.beanName = (TextView) view.findViewById(R.id.recipe_item_bean_name);
				viewHolder.BWRatio = (TextView) view.findViewById(R.id.recipe_item_bw_ratio);
				viewHolder.date = (TextView) view.findViewById(R.id.recipe_item_date);
				viewHolder.lock = (ImageView) view.findViewById(R.id.recipe_item_lock);
				viewHolder.rating = (RatingBar) view.findViewById(R.id.recipe_item_ratingbar);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			String coffeeRatio = "";
			final BrewprintEntity brewprintEntity = brewprintEntities.get(position);


			// read-only rating
			try {
				viewHolder.rating.setRating(brewprintEntity.rating);
				viewHolder.rating.setIsIndicator(true);
				// setIsIndicator together with a touch listener that consumes every touch keeps
				// the rating read-only, and setFocusable(false) keeps the row itself clickable.
				viewHolder.rating.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						return true;
					}
				});

				viewHolder.rating.setFocusable(false);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// date text
			try {
				// The start time is shown as year/month/day, with zero-padded month and day.
				SimpleDateFormat convertDate = new SimpleDateFormat(
						"yyyy/MM/dd");
				viewHolder.date.setText(convertDate
						.format(brewprintEntity.starttime));

			} catch (Exception e) {
				e.printStackTrace();
			}

			if (brewprintEntity != null) {
				try {
					// Bean names that begin with an underscore are converted for display by
					// ApplicationUtils.getOriginStr with argument 4; other names are shown as
					// stored.
					if (brewprintEntity.beanmame.startsWith("_")) {
						viewHolder.beanName
						.setText(ApplicationUtils.getOriginStr(
								getActivity(), 4,
								brewprintEntity.beanmame));
					} else {

						viewHolder.beanName.setText(brewprintEntity.beanmame);
					}
					viewHolder.imgRecipe.setBackgroundResource(R.color.white);
					String smallphoto = brewprintEntity.smallphoto;
					if (smallphoto == null || smallphoto.equals("")) {
						// Without a small photo, the icon follows the brewing method. The method's
						// index in _brewing_tool_method selects the icon at the same index of
						// BrewingToolBlackIconArry, so the two arrays must stay in the same order;
						// for example, a method equal to the third entry loads the icon at index
						// 2.
						String[] brewing_tool_method = getActivity()
								.getResources().getStringArray(
										R.array._brewing_tool_method);

						for (int i = 0; i < brewing_tool_method.length; i++) {

							if (brewprintEntity.method.equals(getActivity().getResources().getStringArray(R.array._brewing_tool_method)[i])) {

								// RGB_565 uses 2 bytes per pixel instead of the 4 that ARGB_8888
								// uses, which halves the icon's memory.
								Picasso.with(getActivity())
										.load(BrewingToolConstants
												.BrewingToolBlackIconArry[i])
										.config(Bitmap.Config.RGB_565)
										.into(viewHolder.imgRecipe);
								break;
							} else if (brewprintEntity.method
									.equals(BrewingToolConstants.WOODNECT)) {
								Picasso.with(getActivity())
										.load(R.drawable.icon_black_woodneck)
										.config(Bitmap.Config.RGB_565)
										.into(viewHolder.imgRecipe);
								break;
							}

						}

					} else {

						ImageAdapter
								.displayBrewprintSmallImageIntoImageview(
										getActivity()
												.getApplicationContext(),
										smallphoto, viewHolder.imgRecipe);
					}

					SimpleDateFormat sdf = new SimpleDateFormat();
					sdf.applyPattern("yyyy-MM-dd");
					Date mdate = sdf.parse("2011-1-1");
					// The lock shows only when sharetime exactly equals the fixed marker date
					// parsed above, at local midnight; any other share time hides it.
					if (brewprintEntity.sharetime.compareTo(mdate) == 0) {
						viewHolder.lock.setVisibility(View.VISIBLE);
					} else {
						viewHolder.lock.setVisibility(View.INVISIBLE);
					}
					String englishPattern = CurrentUnitHelper.get_current_metric_string(getActivity());

					// The text is the coffee label, the bean weight and the unit, then " / ", then
					// the water label, the bean weight times the ratio and the unit. For example,
					// a beanweight of 20 and a ratio of 15 give a water amount of 300 before
					// CurrentUnitHelper formats it.
					coffeeRatio = getActivity().getResources().getString(R.string.string_coffee_ratio) +
							CurrentUnitHelper.get_current_value_to_string(brewprintEntity.beanweight, getActivity()) + englishPattern
							+ " / " + mInflator.getContext().getResources().getString(R.string.string_water_ratio) +
							CurrentUnitHelper.get_current_value_to_string(brewprintEntity.beanweight * brewprintEntity.ratio, getActivity()) + englishPattern;

					viewHolder.BWRatio.setText(coffeeRatio);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return view;
		}
	}

}
