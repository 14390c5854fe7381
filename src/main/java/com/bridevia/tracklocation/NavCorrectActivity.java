/*
 * Compass calibration screen. It registers one listener for the accelerometer and the magnetic
 * field sensor, and that listener acts only on magnetic field accuracy changes. A high accuracy
 * report shows a confirmation whose button closes the activity, while lower reports ask the user
 * to calibrate again. The listener is unregistered in onDestroy.
 */
package com.bridevia.tracklocation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.bridevia.classes.BaseActivity;
import com.bridevia.classes.Logs;
import com.bridevia.classes.SettingHelper;

//导航校正
public class NavCorrectActivity extends BaseActivity {
    SensorManager sensorManager;
    Sensor sensor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            tag = "NavCorrectActivity";
            mContext = this;
            setting = new SettingHelper(mContext);

            setContentView(R.layout.activity_navcorrect);

            // Sensor setup runs only after the layout is set, because the listener's dialogs need
            // a live activity.
            iniSensors();

        } catch (Exception ex) {
            Logs.add(tag, ex);
        }
    }

    /**
     * Registration happens only when an orientation sensor exists; here it serves as a presence
     * check. If the sensor service is null, sensor stays null and nothing is registered. Both
     * registrations share the same listener at the normal rate.
     */
    private void iniSensors() {
        try {
            sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            }
            if (sensor != null) {
                sensorManager.registerListener(sensorEventListener,
                        sensorManager.getDefaultSensor(
                                Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_NORMAL);

                sensorManager.registerListener(sensorEventListener,
                        sensorManager.getDefaultSensor(
                                Sensor.TYPE_MAGNETIC_FIELD),
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception ex) {
            Logs.add(tag, ex);
        }
    }

    /**
     * Readings are ignored; only accuracy changes drive this screen.
     */
    SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // Only the magnetic field sensor's accuracy counts. At high accuracy the user confirms
            // and the activity finishes; any lower level asks again for calibration.
            if (sensor.getType() != Sensor.TYPE_MAGNETIC_FIELD) {
                return;
            }
            if (accuracy >= SensorManager.SENSOR_STATUS_ACCURACY_HIGH) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                dialog.setMessage("指南针已校准");
                dialog.setTitle("提示");
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.create().show();
            } else {
                ShowAlert("请校准指南针");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sensorManager != null) {
            // This single call removes the listener from both sensors it was registered for.
            sensorManager.unregisterListener(sensorEventListener);
        }
    }
}
