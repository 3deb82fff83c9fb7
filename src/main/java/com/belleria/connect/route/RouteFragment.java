/*
 * Shows the routes saved in the database as a list and lets the user open a route's detail screen,
 * delete a route and its file after a confirmation, or upload a route to a device.
 * onActivityCreated sets the list listeners and runs init(), which builds the adapter, binds
 * X2HandleService and registers with X2Manager; onDestroyView runs uninit(), which undoes these
 * steps. onResume reloads the list each time. For an upload, DeviceUploader's onX2Seleced callback
 * asks X2Manager to set a file name. An onFileNameSet notification then starts the service upload,
 * and the service's callbacks drive the shared progress and error dialogs through the static
 * helpers.
 */
package com.belleria.connect.route;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.adapter.MyRouteAdapter;
import com.belleria.connect.browser.BrowserActivity;
import com.belleria.connect.data.MyRoute;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.device.DeviceInfo;
import com.belleria.connect.device.DeviceUploader;
import com.belleria.connect.device.Protocol;
import com.belleria.connect.device.ble.x2.X2Utility;
import com.belleria.connect.device.x2.X2HandleService;
import com.belleria.connect.device.x2.X2Manager;
import com.belleria.connect.device.x2.X2ManagerListener;
import com.belleria.connect.uiComp.MyDialogFragment;
import com.belleria.connect.uiComp.MyProgressDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RouteFragment extends Fragment implements
	View.OnClickListener,
	ListView.OnItemClickListener,
	ListView.OnItemLongClickListener,
	MyRouteAdapter.UploadListener
{
	public static final String TAG = "RouteFragment";

	private ListView mlvMyRoute;

	/**
	 * The same list object is handed to the adapter in init(). refreshData, delete and onUpload
	 * all read or change it in place, then notify the adapter.
	 */
	private List<MyRoute> mlistMyRoute;
	private MyRouteAdapter mMyRouteAdapter;
	/**
	 * Host activity kept for the listener callbacks, which have no view context of their own. It
	 * is set in onCreate and set again in init().
	 */
	private Activity mActivity = null;
	
	/**
	 * Null until onServiceConnected runs. mbBindService is true only between that callback and a
	 * disconnect or uninit(). mbBindRequested holds the result of bindService, so unbindService is
	 * called only after a successful request.
	 */
	private X2HandleService mService;
	private boolean mbBindService = false;
	private boolean mbBindRequested = false;

	/**
	 * Always returns false, so this fragment never claims the back press.
	 */
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_route, container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		findContentView();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// A retained instance skips onCreate on recreation, so fields set there keep their first
		// values, while init() below still runs for every new view.
		setRetainInstance(true);
		
		setViewListener();
		init();
	}

	/**
	 * getView() is only non-null from onViewCreated on, which is where this is called.
	 */
	private void findContentView() {
		// find Widget
		mlvMyRoute = (ListView) getView().findViewById(R.id.list);
	}

	/**
	 * Depends on mlvMyRoute, so it must run after findContentView.
	 */
	private void setViewListener() {
		// Set OnItemClickListener
		mlvMyRoute.setOnItemClickListener(this);
		mlvMyRoute.setOnItemLongClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set menu
		setHasOptionsMenu(true);

		mActivity = getActivity();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		uninit();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Set Title
		getActivity().setTitle(R.string.title_route);
		
		// Refresh Data
		refreshData();
	}

	/**
	 * Each call makes a new, empty list and adapter, so the rows appear only after onResume calls
	 * refreshData. The binding completes asynchronously, so mService cannot be used here yet.
	 */
	private void init() {
		mActivity = getActivity();
		// Set adapter
		mlistMyRoute = new ArrayList<MyRoute>();
		mMyRouteAdapter = new MyRouteAdapter(getActivity(), mlistMyRoute, this);
		mlvMyRoute.setAdapter(mMyRouteAdapter);
		
		Intent mServiceIntent = new Intent(getActivity(), X2HandleService.class);
		mbBindRequested = getActivity().bindService(mServiceIntent,
								mConnection,
								getActivity().BIND_AUTO_CREATE);
		
		// The field instance is registered so that uninit() can remove the same object.
		X2Manager.getInstance().addNotifiyChanged(mX2ManagerListener);
	}
	
	private void uninit() {
		// mbBindService becomes true only in onServiceConnected, so it guards only the listener
		// removal. The unbind follows the bindService request itself.
		if (mbBindService) {
			mService.unRegisterX2ServiceListener(mlistener);
			mbBindService = false;
		}
		if (mbBindRequested) {
			getActivity().unbindService(mConnection);
			mbBindRequested = false;
			Log.d(TAG, "X2HandleService unbindService");
		}
		
		// Removal needs no flag because registration in init() is unconditional.
		X2Manager.getInstance().removeNotifiyChange(mX2ManagerListener);
	}

	/**
	 * Depends on init() having created mlistMyRoute. The lifecycle runs onActivityCreated before
	 * onResume, so that holds.
	 */
	private void refreshData() {
		List<MyRoute> listMyRoute = DataBaseUtils.readMyRoute(getActivity());
		mlistMyRoute.clear();
		mlistMyRoute.addAll(listMyRoute);
		mMyRouteAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View convertView,
			int position, long id) {

		MyRoute dbMyRoute = mMyRouteAdapter.getItem(position);

		Intent newActivity = new Intent(getActivity(), RouteDetailActivity.class);
		// The detail screen receives the route's id and type under these extra keys.
		newActivity.putExtra("_id", dbMyRoute.getId());
		newActivity.putExtra("_type", dbMyRoute.getType());
		startActivity(newActivity);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {

		// Captured as final so the dialog callback can use it after this method returns.
		final MyRoute newMyRoute = mMyRouteAdapter.getItem(position);

		MyDialogFragment.TwoBtnDialogCallback twoBtnDialogCallback = new MyDialogFragment.TwoBtnDialogCallback() {

			@Override
			public void clickPositiveButton() {
				String filePath = newMyRoute.getFilePath();
				// The file is deleted only if it exists, and a failed delete is ignored. The
				// database row and the list entry are removed in either case.
				File mFile = new File(filePath);
				if (mFile.exists()) {
					mFile.delete();
				}
				DataBaseUtils.deleteRoute(getActivity(), newMyRoute);
				// Removes the row by the index captured at the long press, so the list updates
				// without re-reading the database.
				mlistMyRoute.remove(position);
				mMyRouteAdapter.notifyDataSetChanged();
			}

			@Override
			public void clickNegativeButton() {

			}
		};

		// Dialog text is passed by key. This confirmation sets labels for both buttons.
		HashMap<String, String> userInfoMap = new HashMap<String, String>();
		userInfoMap.put("title_text", MainApplication.mContext.getString(R.string.prompt));
		userInfoMap.put("pos_btn_text", MainApplication.mContext.getString(R.string.ok));
		userInfoMap.put("neg_btn_text", MainApplication.mContext.getString(R.string.cancel));
		userInfoMap.put("msg_text", MainApplication.mContext.getString(R.string.delete_route_msg));
		new MyDialogFragment(twoBtnDialogCallback, userInfoMap).show(getFragmentManager(), "Delete");

		// Returning true consumes the long click, so no item click fires as well.
		return true;
	}

	/*
	 * set menu items
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Clearing first leaves only the route menu, dropping any items already added for the host
		// activity.
		menu.clear();

		inflater.inflate(R.menu.menu_route, menu);

		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == R.id.action_goto_direction) {
			startActivity(new Intent(getActivity(), DirectionActivity.class));

		} else if (item.getItemId() == R.id.action_import) {
			startActivity(new Intent(getActivity(), BrowserActivity.class));
		}

		return super.onOptionsItemSelected(item);

	}

	/**
	 * Called by the adapter with the row's position, which indexes mlistMyRoute directly.
	 */
	@Override
	public void onUpload(int position) {
		final MyRoute mRoute = mlistMyRoute.get(position);
		File mFile = new File(mRoute.getFilePath());
		Log.d(TAG, "onUpload~" + mRoute.getType());

		DeviceUploader.DeviceUploadCallback mDeviceUploadCallback = new DeviceUploader.DeviceUploadCallback() {
			
			@Override
			public void uploadResultX5E(boolean mbSuccess) {
				// On success only the list is redrawn; a failure changes nothing here.
				if (mbSuccess) {
					mMyRouteAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onX2Seleced(DeviceInfo mDeviceInfo) {
				X2Manager.getInstance().setFileName(getFragmentManager(), mRoute);
			}
		};
		
		// The file type is always a route. The route's own type and id let the uploader choose the
		// device path.
		new DeviceUploader().upload(this.getActivity(),
									Protocol.FILE_TYPE_ROUTE,
									mRoute.getType(),
									mRoute.getId(),
									mFile,
									mDeviceUploadCallback);
	}
	
	/**
	 * Reacts to X2Manager's file-name notification by starting the service upload.
	 */
	private X2ManagerListener mX2ManagerListener = new X2ManagerListener() {
		@Override
		public void onFileNameSet(MyRoute mMyRoute, String mFileStr) {
			super.onFileNameSet(mMyRoute, mFileStr);
			
			// The upload starts only when a device is bonded and the service is already connected.
			// Otherwise the notification is dropped.
			if (!X2Utility.isX2Bonded()) {
				return;
			}
			
			if (mbBindService) {
				// The progress dialog is shown first, so the service's later callbacks can find it
				// by tag and update it.
				showProgress(mActivity, true);
				mService.uploadRouteCNX(mMyRoute);
			}
		}

	};
	
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			X2HandleService.LocalBinder binder = (X2HandleService.LocalBinder) service;
			mService = binder.getService();
			mbBindService = true;
			Log.d(TAG, "X2HandleService onServiceConnected");
			// Registered only once the binder is available; uninit() unregisters it under the same
			// mbBindService check.
			mService.registerX2ServiceListener(mlistener);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// mbBindRequested stays true here, so uninit() still calls unbindService after a
			// disconnect.
			mbBindService = false;
		}

	};

	/**
	 * Service callbacks update the shared dialogs through the static helpers. The helpers do
	 * nothing when the tagged dialog is missing.
	 */
	private X2HandleService.X2ServiceListener mlistener = new X2HandleService.X2ServiceListener() {
		@Override
		public void onRouteUploadStart() {
			super.onRouteUploadStart();
			setProgressMessage(mActivity, MainApplication.mContext.getString(R.string.Device_status_Synchronizing));
		};

		@Override
		public void onRouteUploadComplete(long mUID, boolean mSuccess) {
			super.onRouteUploadComplete(mUID, mSuccess);
			Log.d(TAG, "onRouteUploadComplete() " + mUID + "/"
					+ Boolean.toString(mSuccess));

			showProgress(mActivity, false);
		}

		@Override
		public void onRouteUploadPercentChanged(long mUID, double mPercentage) {
			super.onRouteUploadPercentChanged(mUID, mPercentage);
			Log.d(TAG, "onRouteUploadPercentChanged() " + mUID + "/" + mPercentage);
			// The percentage is truncated against a maximum of 100, so 57.9 shows as 57.
			setProgress(mActivity, (int) mPercentage, 100);
		}

		@Override
		public void onError(String mMessage, int mErrorCode) {
			super.onError(mMessage, mErrorCode);
			Log.d(TAG, "onError()");
			Log.d(TAG, " " + mMessage);
			// The progress dialog is closed before the error dialog opens, so only one blocking
			// dialog is on screen.
			showProgress(mActivity, false);
			showUploadError(mActivity, mMessage);
		};
		
		@Override
		public void onRouteCNXDownloadStart() {
			super.onRouteCNXDownloadStart();
		}
		
		@Override
		public void onRouteCNXDownloadProgress() {
			super.onRouteCNXDownloadProgress();
		}
		
		@Override
		public void onRouteCNXDownloadFinish() {
			super.onRouteCNXDownloadFinish();
		}
		
		@Override
		public void onRouteCNXDownloadError() {
			super.onRouteCNXDownloadError();
			// A failed CNX download reuses the upload error dialog, with the download-fail text as
			// its detail.
			showProgress(mActivity, false);
			showUploadError(mActivity, MainApplication.mContext.getString(R.string.Notification_sync_content_download_fail));
		}
		
		@Override
		public void onRouteCNXCreatedStart() {
			super.onRouteCNXCreatedStart();
		}
		
		@Override
		public void onRouteCNXCreatedFinish() {
			super.onRouteCNXCreatedFinish();
		}
		
		@Override
		public void onRouteCNXCreatedError() {
			super.onRouteCNXCreatedError();
			showProgress(mActivity, false);
			// A failed CNX creation reports the incompatible text in the same error dialog.
			showUploadError(mActivity, MainApplication.mContext.getString(R.string.incompatible));
		};

	};

	/**
	 * Looks up the dialog by its tag, so repeated calls do not stack dialogs. Showing happens only
	 * when none exists and dismissing only when one exists. dismissAllowingStateLoss lets the
	 * dialog close even after the activity has saved its state.
	 */
	public static void showProgress(Activity mActivity, boolean isShow) {
		Log.d(TAG, "showProgress~" + String.valueOf(isShow));
		DialogFragment mFragment = (DialogFragment) mActivity.getFragmentManager().findFragmentByTag(MyProgressDialogFragment.TAG);
		
		if (mFragment == null) {
			if (isShow) {
				MyProgressDialogFragment.MyProgressListener listener = new MyProgressDialogFragment.MyProgressListener() {

					@Override
					public void onClickPositiveButton() {
					}

					@Override
					public void onClickNegativeButton() {
					}

				};
	
				
				HashMap<String, String> userInfoMap = new HashMap<String, String>();
				userInfoMap.put("title_text", MainApplication.mContext.getString(R.string.sync_to_device));
				userInfoMap.put("msg_text", MainApplication.mContext.getString(R.string.hint_route_detail_progressing));
	
				MyProgressDialogFragment newFragment = new MyProgressDialogFragment(listener, userInfoMap);
				// The dialog cannot be cancelled, and both its button callbacks are empty. It
				// closes only through showProgress(false).
				newFragment.setCancelable(false);
				newFragment.show(mActivity.getFragmentManager(), MyProgressDialogFragment.TAG);
			}
		} else {
			if (!isShow) {
				mFragment.dismissAllowingStateLoss();
			}
		}
	}
	
	/**
	 * Does nothing when no progress dialog is showing, for example if the upload started without
	 * one.
	 */
	public static void setProgressMessage(Activity mActivity, String mMessage) {
		MyProgressDialogFragment mFragment = (MyProgressDialogFragment) mActivity.getFragmentManager().findFragmentByTag(MyProgressDialogFragment.TAG);
		if (mFragment != null) {
			mFragment.setMessage(mMessage);
		}
	}

	/**
	 * Forwards the value and maximum to the tagged progress dialog, if one is present.
	 */
	public static void setProgress(Activity mActivity, int mProgress, int mMax) {
		MyProgressDialogFragment mFragment = (MyProgressDialogFragment) mActivity.getFragmentManager().findFragmentByTag(MyProgressDialogFragment.TAG);
		if (mFragment != null) {
			mFragment.setProgress(mProgress, mMax);
		}
	}
	
	/**
	 * At most one error dialog exists at a time because of the "Error" tag lookup. A second
	 * failure while one is open is not shown.
	 */
	public static void showUploadError(Activity mActivity, String mMessage) {
		DialogFragment mFragment = (DialogFragment) mActivity.getFragmentManager().findFragmentByTag("Error");
		
		if (mFragment == null) {
			MyDialogFragment.TwoBtnDialogCallback mTwoBtnDialogCallback = new MyDialogFragment.TwoBtnDialogCallback() {
				
				@Override
				public void clickPositiveButton() {
				}
				
				@Override
				public void clickNegativeButton() {
				}
			};
			
			HashMap<String, String> userInfoMap = new HashMap<String, String>();
			userInfoMap.put("title_text", MainApplication.mContext.getString(R.string.prompt));
			userInfoMap.put("pos_btn_text", MainApplication.mContext.getString(R.string.ok));
			// The detail is appended in parentheses: a message "timeout" becomes the sync-failed
			// text followed by "(timeout)". Only a positive button label is set.
			userInfoMap.put("msg_text", MainApplication.mContext.getString(R.string.Device_status_SyncFailed) + "(" + mMessage + ")");
	
			MyDialogFragment newFragment = new MyDialogFragment(mTwoBtnDialogCallback, userInfoMap);
			newFragment.setCancelable(false);
			newFragment.show(mActivity.getFragmentManager(), "Error");
		}
	}
}
