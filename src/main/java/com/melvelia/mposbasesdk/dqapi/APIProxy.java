/*
 * Hands out request objects for Bluetooth, card, device, PCI key and PIN operations. Each getter
 * builds a new implementation, stores it in a static field and passes the given listener to that
 * object's setCallback through reflection. The no-argument overloads pass null, which for
 * BlueToothAPI and CardAPI unregisters their shared event subscriber. Reflection failures are only
 * printed, so a getter still returns the object. The private loadClass helpers resolve a class by
 * name through this class's own loader and return null when it cannot be found.
 */
package com.melvelia.mposbasesdk.dqapi;

import com.melvelia.mposbasesdk.dqapiimpl.BlueToothAPI;
import com.melvelia.mposbasesdk.dqapiimpl.CardAPI;
import com.melvelia.mposbasesdk.dqapiimpl.DeviceAPI;
import com.melvelia.mposbasesdk.dqapiimpl.PCIKEYAPI;
import com.melvelia.mposbasesdk.dqapiimpl.PinAPI;
import com.melvelia.mposbasesdk.org.scf4a.ConnSession;
import com.melvelia.mposbasesdk.org.scf4a.Event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * dq API对象代理类
 */
public class APIProxy {

	/**
	 * Each getter replaces the matching field with a fresh instance, so only the most recently
	 * created object per kind is held here.
	 */
	private static BlueToothOperateInterface sBlueToothInterface;
	private static RequestCardInterface sCardInterface;
	private static RequestDeviceInterface sDeviceInterface;
	private static RequestPCIKeyInterface sRequestPCIKeyInterface;
    private static RequestPinpadInterface sRequestPinInterface;

	/**
	 * The BlueToothAPI constructor registers the shared subscriber; setCallback then either
	 * attaches bl or, when bl is null, unregisters that subscriber again.
	 */
	public static BlueToothOperateInterface getBlueTooth(BlueToothOperateListener bl) {
		Class<?> callbackClass = BlueToothOperateListener.class;
		Class<?> cBlueToothAPIClass = BlueToothAPI.class;
		sBlueToothInterface = new BlueToothAPI();
		setCallback(cBlueToothAPIClass, sBlueToothInterface, callbackClass, bl);
		return sBlueToothInterface;
	}

    /**
     * Because null reaches setCallback, the object returned here can still post requests, but the
     * shared subscriber ends up unregistered, so no listener is notified of results.
     */
    public static BlueToothOperateInterface getBlueTooth() {
        return getBlueTooth(null);
    }

    public static RequestCardInterface getCard(CallBackCardInterface cb) {
		Class<?> callbackClass = CallBackCardInterface.class;
		Class<?> cCardAPIClass = CardAPI.class;
		sCardInterface = new CardAPI();
		setCallback(cCardAPIClass, sCardInterface, callbackClass, cb);
		return sCardInterface;
	}

    /**
     * As with getBlueTooth(), the null callback leaves the shared CardAPICallBack unregistered
     * from EventBus after construction.
     */
    public static RequestCardInterface getCard() {
        return getCard(null);
    }

    public static RequestDeviceInterface getDevice(CallBackDeviceInterface cb) {
		Class<?> callbackClass = CallBackDeviceInterface.class;
		Class<?> cDeviceAPIClass = DeviceAPI.class;
		sDeviceInterface = new DeviceAPI();
		setCallback(cDeviceAPIClass, sDeviceInterface, callbackClass, cb);
		return sDeviceInterface;
	}

	public static RequestPCIKeyInterface getPCIKey(CallBackPCIKeyInterface cb) {
		Class<?> callbackClass = CallBackPCIKeyInterface.class;
		Class<?> cKeyAPIClass = PCIKEYAPI.class;
		sRequestPCIKeyInterface = new PCIKEYAPI();
		setCallback(cKeyAPIClass, sRequestPCIKeyInterface, callbackClass, cb);
		return sRequestPCIKeyInterface;
	}

    public static RequestPCIKeyInterface getPCIKey() {
        return getPCIKey(null);
    }

    public static RequestPinpadInterface getPin(CallBackPinpadInterface cb) {
		Class<?> callbackClass = CallBackPinpadInterface.class;
		Class<?> cPinAPIClass = PinAPI.class;
		sRequestPinInterface = new PinAPI();
		setCallback(cPinAPIClass, sRequestPinInterface, callbackClass, cb);
		return sRequestPinInterface;
	}

    /**
     * On ClassNotFoundException the trace is printed and null is returned. A found class is
     * returned for BLE, USB and SPP connections, null for SPI, and any other connection type falls
     * through to return the class.
     */
    private static Class<?> loadClass(String className) {

        ClassLoader classLoader = APIProxy.class.getClassLoader();
        Class<?> clazz = null;
        try {
            clazz = classLoader.loadClass(className);
        } catch (ClassNotFoundException e) {

            e.printStackTrace();
        }
        if (clazz != null) {
            Event.ConnectType type = ConnSession.getInstance().getType();
            switch (type) {
                case BLE:
                case USB:
                case SPP:
                    return clazz;
                case SPI:
                    return null;
            }
        }
        if (clazz != null) {
            return clazz;
        }
        return null;
    }

    /**
     * Same lookup without the connection-type check; secondName plays no part in the result.
     */
    private static Class<?> loadClass(String className, String secondName) {

        ClassLoader classLoader = APIProxy.class.getClassLoader();
        Class<?> clazz = null;
        try {
            clazz = classLoader.loadClass(className);
        } catch (ClassNotFoundException e) {

            e.printStackTrace();
        }
        if (clazz != null) {
            return clazz;
        }
        return null;
    }

    // Hands the listener to the implementation's setCallback via reflection
    private static void setCallback(Class<?> API, Object obj, Class<?> cls,
			Object value) {
		Method method;
		try {
			// getMethod only finds a public setCallback whose single parameter type is exactly
			// cls, so each implementation must declare it with that listener type.
			method = API.getMethod("setCallback", cls);

			// An exception thrown inside setCallback arrives wrapped in InvocationTargetException
			// and, like a failed lookup, is only printed.
			method.invoke(obj, value);
		} catch (NoSuchMethodException e) {

			e.printStackTrace();
		} catch (IllegalAccessException e) {

			e.printStackTrace();
		} catch (InvocationTargetException e) {

			e.printStackTrace();
		}
	}

}
