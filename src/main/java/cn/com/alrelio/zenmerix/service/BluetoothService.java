/*
 * Bound service base whose onBind returns an empty Binder; start and stop do nothing here and are
 * overridden by subclasses.
 */
package cn.com.alrelio.zenmerix.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class BluetoothService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return new BloothServerBinder();
	}
	
	public class BloothServerBinder extends Binder{

	}
	public void start(){
		
	}
	public void stop(){
		
	}

}
