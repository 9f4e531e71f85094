/*
 * Shows a task map with a TaskInfoFragment pager over it, plus the map controls: satellite switch,
 * zoom, self-location and traffic toggle. setMapType builds a new map view for the chosen type,
 * hands it the focused task id, traffic flag and selection listener, and swaps it into the layout.
 * It then stores the type and restarts the route loader. LocationUpdater starts in onStart and,
 * once connected, sends each fix to the map as its destination, while orientation readings rotate
 * the map until onStop. Map and pager are linked both ways: a map selection shows the info
 * container and moves the pager, and a pager page selects its position on the map.
 */
package ru.lansatia.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import ru.lansatia.R;
import ru.lansatia.dto.LatLngSerializable;
import ru.lansatia.location.ConnectionCallbacks;
import ru.lansatia.location.DialogHolderFragment;
import ru.lansatia.location.LocationChangeListener;
import ru.lansatia.location.provider.LocationUpdater;
import ru.lansatia.map.MapFragment;
import ru.lansatia.map.google.TaskMapFragment;
import ru.lansatia.map2.PositionListener;
import ru.lansatia.map2.SelectionListener;
import ru.lansatia.map2.TaskMapView;
import ru.lansatia.db.table.tasksDistanceView.TasksDistanceCursor;
import ru.lansatia.util.DebugLog;
import ru.lansatia.util.LocationPrefs;
import com.jalnetro.networkqueue.tasks.AsyncTaskManager;

public class TaskFragment extends ClusterRouteFragment {
	public static final String TAG = TaskFragment.class.getSimpleName();
    /**
     * Replaced by each setMapType call; the location, sensor, button and selection callbacks use
     * it directly, so setMapType, run from onActivityCreated, has to come before they fire.
     */
    TaskMapView mapFragment;
    TaskInfoFragment infoFragment;
    RelativeLayout infoContainer;
	private CheckBox satelliteSwitch;
	private ImageButton selfLocationButton;
	private ImageButton zoomInButton;
	private ImageButton zoomOutButton;
	private CheckBox trafficJamsSwitch;
	private String focusedTaskId;
	private Sensor orientationSensor;
	private SensorManager sensorManager;
	LocationUpdater locationClient;
    /**
     * When true, the info container gets a bottom margin of swap_button_height instead of none.
     */
    private Boolean showToggleButtons = false;
	private AsyncTaskManager asyncTaskManager = new AsyncTaskManager();

	LocationChangeListener locationListener = new LocationChangeListener() {
		@Override
		public void onLocationChanged(Location location) {
			DebugLog.logCall();
			// Each fix becomes the map's destination, the point that the self-location button
			// centres on.
			mapFragment.setDestination(new LatLngSerializable(location));
		}
	};

	private ConnectionCallbacks locationCallbacks = new ConnectionCallbacks() {
		@Override
		public void onConnected() {
			// Location updates are requested only after the client reports a connection.
			locationClient.requestLocationUpdates(locationListener);
		}

        @Override
        public void onConnectionFailed(com.google.android.gms.common.a_2 result) {
            if (result.a()) {
                try {
                    result.a(getActivity());
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            } else {
                Dialog errorDialog = GooglePlayServicesUtil.a(result.b(), getActivity());
                // A returned dialog is wrapped in DialogHolderFragment and shown under
                // LocationUpdater.tag; a null one shows nothing.
                if (errorDialog != null) {
                    DialogHolderFragment errorFragment = new DialogHolderFragment();
                    errorFragment.setDialog(errorDialog);
                    errorFragment.show(getFragmentManager(), LocationUpdater.tag);
                }
            }
        }
    };

	private SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent sensorEvent) {
			// For the orientation sensor, values[0] is the azimuth in degrees, used here as the
			// map rotation.
			mapFragment.setRotation(sensorEvent.values[0]);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int i) {

		}
	};

	private SelectionListener taskSelectionCallback = new SelectionListener() {
		@Override
		public void onPositionSelected(LatLngSerializable latLngSerializable) {
            // The container is made visible even while infoFragment is still null.
            infoContainer.setVisibility(View.VISIBLE);
            if (infoFragment != null) {
				infoFragment.selectLocation(latLngSerializable);
			}
		}

		@Override
		public void onSelectionCleared() {
            infoContainer.setVisibility(View.GONE);
        }
	};

	private PositionListener mapCallback = new PositionListener() {
		@Override
		public void onPositionReceived(LatLngSerializable latLngSerializable) {
			// A page chosen in the info pager selects the matching position on the map.
			mapFragment.selectPosition(latLngSerializable);
		}
	};

	public static TaskFragment newInstance(boolean needShowToggle, String focusedTaskId) {
		TaskFragment taskFragment = new TaskFragment();

		Bundle args = new Bundle();
		args.putBoolean("EXTRA_TOGGLE_BUTTON_SHOW_FLAG", needShowToggle);
		args.putString("EXTRA_FOCUSED_TASK_ID", focusedTaskId);
		taskFragment.setArguments(args);

		return taskFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.logCall();
		// With the instance retained, onCreate runs once, so the sensor manager, location client
		// and async task manager made here outlive configuration changes.
		setRetainInstance(true);

		sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		locationClient = new LocationUpdater(getActivity(), locationCallbacks);

        asyncTaskManager.attachContext(getActivity());
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        DebugLog.logCall();

        View rootView = inflater.inflate(R.layout.map_container_fragment, root, false);

		// Every onCreateView builds a new info fragment and replaces whatever occupies
		// map_task_info_fragment in the activity's fragment manager.
		infoFragment = TaskInfoFragment.newInstance(mapCallback);
		getFragmentManager().beginTransaction()
				.replace(R.id.map_task_info_fragment, infoFragment)
				.commit();

		showToggleButtons = getArguments().getBoolean("EXTRA_TOGGLE_BUTTON_SHOW_FLAG");
		focusedTaskId = getArguments().getString("EXTRA_FOCUSED_TASK_ID");

		Context context = inflater.getContext();
		satelliteSwitch = (CheckBox) rootView.findViewById(R.id.map_type_switcher);
		selfLocationButton = (ImageButton) rootView.findViewById(R.id.self_location);
		zoomInButton = (ImageButton) rootView.findViewById(R.id.map_zoom_plus);
		zoomOutButton = (ImageButton) rootView.findViewById(R.id.map_zoom_minus);
		trafficJamsSwitch = (CheckBox) rootView.findViewById(R.id.map_traffic_jams);

		boolean useSatellite = LocationPrefs.getMapType(getActivity()) == 1;
		// The checkbox is set before its listener is attached below, so restoring the saved type
		// does not call setMapType; type 1 means checked.
		satelliteSwitch.setChecked(useSatellite);

		infoContainer = (RelativeLayout) rootView.findViewById(R.id.map_task_info_fragment);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) infoContainer.getLayoutParams();
		if (showToggleButtons) {
            params.setMargins(0, 0, 0, (int) context.getResources().getDimension(R.dimen.swap_button_height));
		} else {
            params.setMargins(0, 0, 0, 0);
		}
		infoContainer.setLayoutParams(params);

		satelliteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Checked maps to type 1 and unchecked to 2; setMapType treats 2 as
				// TaskMapFragment and any other value as MapFragment.create.
				setMapType(isChecked ? 1 : 2);
			}
		});
		zoomInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mapFragment.zoomIn();
			}
		});
		zoomOutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mapFragment.zoomOut();
			}
		});
		selfLocationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mapFragment.centerOnDestination();
			}
		});
		trafficJamsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                mapFragment.setTrafficShown(isChecked);
				// Mode 0 is Context.MODE_PRIVATE; apply writes the choice asynchronously.
				SharedPreferences.Editor editor = getActivity().getSharedPreferences("storage_lansatia", 0).edit();
				editor.putBoolean("IS_TRAFFIC_JAMS_SHOWED", isChecked);
				editor.apply();
			}
		});

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// setMapType runs before super.onActivityCreated and depends on trafficJamsSwitch, which
		// onCreateView has already found.
		setMapType(LocationPrefs.getMapType(getActivity()));

		super.onActivityCreated(savedInstanceState);
	}

	public final void setMapType(int mapType) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();

		if (2 == mapType) {
			mapFragment = new TaskMapFragment();
		} else {
			mapFragment = MapFragment.create(getActivity());
		}
		// The focused task id from the arguments is passed to every newly built map.
		if (!TextUtils.isEmpty(focusedTaskId)) {
			mapFragment.setSelectedTaskId(focusedTaskId);
		}
		Boolean isTrafficShown = LocationPrefs.getTrafficJamsShown(getActivity());
        mapFragment.setTrafficShown(isTrafficShown);
		// The traffic listener is already attached, so if this changes the checkbox it also calls
		// setTrafficShown on the new map and writes the preference again.
		trafficJamsSwitch.setChecked(isTrafficShown);
		mapFragment.setListener(taskSelectionCallback);
		// Each TaskMapView implementation is cast to Fragment, so one that is not a Fragment fails
		// here with ClassCastException.
		transaction.replace(R.id.map_activity_map_layout, (Fragment) mapFragment);
		transaction.commit();

		SharedPreferences.Editor editor = getActivity().getSharedPreferences("storage_lansatia", 0).edit();
		editor.putInt("map_type", mapType);
		editor.apply();
		// This runs after the commit, when mapFragment already points at the new map.
		restartRouteLoader();
	}

	@Override
	public void onStart() {
		locationClient.start();
        // Sensor and location updates are paired, started in onStart and stopped in onStop, so
        // neither runs while the fragment is stopped.
        sensorManager.registerListener(sensorListener, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
		super.onStart();
	}

	@Override
	public void onStop() {
		locationClient.stop();
		sensorManager.unregisterListener(sensorListener);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The async task manager attached in onCreate is detached after the superclass cleanup.
		asyncTaskManager.detachContext();
	}

	@Override
	public final void setLoading(Boolean isLoading) {
	}

	@Override
	protected final void refreshRoute() {
		// routeCursor from the base class is wrapped as a TasksDistanceCursor and shown as
		// distances on the current map.
		mapFragment.showDistance(TasksDistanceCursor.fromCursor(routeCursor));
	}

	@Override
	protected final void refreshTasks() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// For request code 9000, RESULT_OK retries the location update request and any other
			// result is only logged.
			case 9000:
				switch (resultCode) {
					case Activity.RESULT_OK:
						locationClient.requestLocationUpdates(locationListener);
						break;
					default:
						DebugLog.logError();
				}
				break;
		}
	}
}
