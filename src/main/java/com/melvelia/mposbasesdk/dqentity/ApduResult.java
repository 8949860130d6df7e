/*
 * Wraps one device reply in an ApduResult. The reply layout is a state byte, a two-byte length
 * read by ByteUtils.byte2int, then the payload. The inherited status starts at OK and is set to
 * ERROR when the data is too short to hold that header. The command code from ParseRespondCode
 * must be zero before any data is parsed.
 */
package com.melvelia.mposbasesdk.dqentity;

import com.melvelia.mposbasesdk.utils.ByteUtils;
import com.melvelia.mposbasesdk.utils.ParseRespondCode;

import java.io.Serializable;

public class ApduResult extends Status implements Serializable {
    private int stateCommand;
    private int state;
    private byte[] respondData;
	public ApduResult() {
	}
	public ApduResult(byte[] data, byte[] rsp) {
		super(OK);
		stateCommand = ParseRespondCode.isRespondSuccess(rsp, data);
		if (stateCommand != 0 ) {
			return;
		}
        // Even the state byte is missing here.
        if (data.length == 0) {
            setStatus(ERROR);
            return;
        }
        state = data[0];
        // A state of 3 with nothing after it is reported as ERROR.
        if ((int) state == 3 && data.length == 1) {
            setStatus(ERROR);
            return;
        }
        if (data.length < 3) {
            setStatus(ERROR);
            return;
        }
		// For example, with 10 bytes of data and a declared length of 20, only the 7 bytes present
		// after the header are copied.
		int length = ByteUtils.byte2int(data[1], data[2]);
        byte[] gdata = new byte[Math.min(length, data.length - 3)];
        System.arraycopy(data, 3, gdata, 0, Math.min(length, data.length - 3));
		respondData = gdata;
	}

    public byte[] getRespondData() {
        return respondData;
    }

    public int getState() {
        return this.state;
    }

    public int getStateCommand() {
        return stateCommand;
    }

    public void setRespondData(byte[] respondData) {
        this.respondData = respondData;
    }

    public void setState(int tmp) {
        this.state = tmp;
    }
}
