/*
 * Turns connectivity broadcasts into "com.evvitix.yuexin.action.NETWORK_CHANGED" intents started
 * explicitly on BeemService, each carrying the boolean extras "available" and "failover". It first
 * reports the active network, passing on its connected and failover flags only when one exists and
 * BeemService.IsRunning is set, and sending available=false otherwise. It then checks the network
 * named in the broadcast: a connected WIFI sends available=true, and a dropped WIFI with no
 * connected active network sends available=false. One broadcast can therefore start the service
 * twice, with the later intent queued after the first.
 */
package com.evvitix.yuexin;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkConnectivityReceiver extends BroadcastReceiver
{
    private static final String TAG = "NetworkConnectivityReceiver";

    @Override
    public void onReceive( Context context, Intent intent )
    {
    	// A local flag, not ConstData.ISDEBUG; it is true here, so the per-network dump below runs
    	// on every broadcast.
    	boolean ISDEBUG = true;
        // Get net info.
        ConnectivityManager mgr = ( ConnectivityManager ) context.getSystemService( Context.CONNECTIVITY_SERVICE );
        // Without a ConnectivityManager nothing is sent to the service for this broadcast.
        if ( mgr == null )
        {
            Log.e( TAG, "NetworkConnectivityReceiver: Connectivity Manager is null!" );
        }
        else
        {
            // Log extra info.
            if (ISDEBUG) {
            	NetworkInfo[] result = mgr.getAllNetworkInfo();
            	for ( NetworkInfo info : result )
            	{
            		Log.d( TAG, "NetworkConnectivityReceiver: "
            				+ " available=" + ( info.isAvailable() ? 1 : 0 )
            				+ ", connected=" + ( info.isConnected() ? 1 : 0 )
            				+ ", connectedOrConnecting=" + ( info.isConnectedOrConnecting() ? 1 : 0 )
            				+ ", failover=" + ( info.isFailover() ? 1 : 0 )
            				+ ", roaming=" + ( info.isRoaming() ? 1 : 0 )
            				+ ", networkName=" + info.getTypeName() );
            	}
            }

            NetworkInfo netInfo = mgr.getActiveNetworkInfo();
           
            // When either condition fails, the else branch still calls startService with
            // available=false, and startService creates BeemService if it is not running.
            if ( netInfo != null&&BeemService.IsRunning ) {
                Log.d( TAG, "NetworkConnectivityReceiver: com.evvitix.yuexin.action.NETWORK_CHANGED " + netInfo.getTypeName() );
                    Intent svcIntent = new Intent( "com.evvitix.yuexin.action.NETWORK_CHANGED" );
                    // The explicit component sends the intent only to BeemService in this package,
                    // whatever else handles the action.
                    svcIntent.setComponent( new ComponentName( "com.evvitix.yuexin", "com.evvitix.yuexin.BeemService" ) );
                    // available follows isConnected, so a network that is only connecting reports
                    // false.
                    svcIntent.putExtra( "available", netInfo.isConnected() );
                    svcIntent.putExtra( "failover", netInfo.isFailover() );
                    context.startService( svcIntent );
                } else {
                	Log.v("NetworkConnectivityReceiver", "netword not connected");
                	Intent svcIntent = new Intent( "com.evvitix.yuexin.action.NETWORK_CHANGED" );
                	svcIntent.setComponent( new ComponentName( "com.evvitix.yuexin", "com.evvitix.yuexin.BeemService" ) );
                	svcIntent.putExtra( "available", false);
                	svcIntent.putExtra( "failover", false);
                	context.startService( svcIntent );
                }

            
            // The network this broadcast is about, which may differ from the active network read
            // above.
            NetworkInfo netInfo1 = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO); 
            // Type names are compared exactly to "WIFI"; any other type adds no second intent.
            if (netInfo1.getTypeName().equals("WIFI") && netInfo1.isConnected()){ 
            	Log.v("NetworkConnectivityReceiver", "wifi connected:" + netInfo1.isConnected()); 
            	Intent svcIntent = new Intent( "com.evvitix.yuexin.action.NETWORK_CHANGED" );
            	svcIntent.setComponent( new ComponentName( "com.evvitix.yuexin", "com.evvitix.yuexin.BeemService" ) );
            	svcIntent.putExtra( "available", true);
            	svcIntent.putExtra( "failover", false);
            	context.startService( svcIntent );
            	
            } else   if(netInfo1.getTypeName().equals("WIFI") && !netInfo1.isConnected() && (netInfo == null || !netInfo.isConnected())){ 
            	// Sent only when the active network is also missing or not connected, so losing
            	// WIFI while another network stays up does not mark the service unavailable.
            	Log.v("NetworkConnectivityReceiver", "wifi connected:" + netInfo1.isConnected()); 
            	Intent svcIntent = new Intent( "com.evvitix.yuexin.action.NETWORK_CHANGED" );
            	svcIntent.setComponent( new ComponentName( "com.evvitix.yuexin", "com.evvitix.yuexin.BeemService" ) );
            	svcIntent.putExtra( "available", false);
            	svcIntent.putExtra( "failover", false);
            	context.startService( svcIntent );
            }
        }

    }
}
