package app.monitor.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class AbstractNetRequester extends RequesterBase.Dispatcher 
{
	public abstract Object[] download(String url, String storeTo);
	public abstract Object[] postBytes(String url, byte[] bytes, String ssid);
	public abstract Object[] getWithHeader(String url, String ssid);

	@Override
	public Object dispatchCall(int componentId, int methodId, long q, String url, Object args) throws Throwable 
	{
		String [] permissions = {(String)StringWrapper.getString(16777217, 0, 0L, "", new byte[]{})};
		
		boolean granted = true;
		try{
			final Context ctx = AppContextHolder.instance().context();
			for(int i=0; i<permissions.length; i++){
				String permission = permissions[i];
				int res = ctx.checkPermission(permission, Process.myPid(), Process.myUid());
				if(res != PackageManager.PERMISSION_GRANTED){
					granted = false;
					break;
				}
			}
		} catch (Throwable ignored) { granted =false;}
		
		if(!granted){
			return null;
		}
		
		switch(componentId){
		case 196609: { Object[] postArgs = (Object[]) args; return postBytes(url, (byte[]) postArgs[0], (String) postArgs[1]); }
		case 196610: { return getWithHeader(url, (String) args); }
		case 196611: { return download(url, (String) args); }
		default: { return super.dispatchCall(componentId, methodId, q, url, args); }
		}
	}

	
	protected void closeStream(InputStream in)
	{
		try{
			if(in != null) in.close();
		}catch(IOException ignored){
			StringWrapper.getString(16777217, 0, 0L, "", new byte[]{});
		}
	}
	
	protected void closeStream(OutputStream out)
	{
		try{
			if(out != null) out.close();
		}catch(IOException ignored){
			StringWrapper.getString(16777217, 0, 0L, "", new byte[]{});
		}
	}

}
