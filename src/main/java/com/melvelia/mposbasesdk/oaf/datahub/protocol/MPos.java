/*
 * Turns each RespondData reply into a typed result object and passes it to c.a().d. The type is
 * chosen by comparing the first two bytes of the reply's instruction with the command constants
 * from PackageUtils, after the reply is logged as hex. Every comparison is a separate if, so an
 * instruction matching no constant produces nothing, and one matching several would produce one
 * object per match. Most results are built from params and the response code; the PCIKEY branches
 * also pass params.length and an instruction tag.
 */
package com.melvelia.mposbasesdk.oaf.datahub.protocol;

import com.melvelia.mposbasesdk.dqentity.ApduResult;
import com.melvelia.mposbasesdk.dqentity.BMac;
import com.melvelia.mposbasesdk.dqentity.BName;
import com.melvelia.mposbasesdk.dqentity.BatteryInfo;
import com.melvelia.mposbasesdk.dqentity.BleAddressName;
import com.melvelia.mposbasesdk.dqentity.CardTypeInfo;
import com.melvelia.mposbasesdk.dqentity.CloseCard;
import com.melvelia.mposbasesdk.dqentity.CloseDevice;
import com.melvelia.mposbasesdk.dqentity.DevQrcode;
import com.melvelia.mposbasesdk.dqentity.DevRandom;
import com.melvelia.mposbasesdk.dqentity.GetSNResult;
import com.melvelia.mposbasesdk.dqentity.HWVer;
import com.melvelia.mposbasesdk.dqentity.ICCardState;
import com.melvelia.mposbasesdk.dqentity.IDCardApduResult;
import com.melvelia.mposbasesdk.dqentity.MposHome;
import com.melvelia.mposbasesdk.dqentity.MposReset;
import com.melvelia.mposbasesdk.dqentity.PinBlock;
import com.melvelia.mposbasesdk.dqentity.PinpadMacData;
import com.melvelia.mposbasesdk.dqentity.PowerOnICCardBean;
import com.melvelia.mposbasesdk.dqentity.Psam;
import com.melvelia.mposbasesdk.dqentity.Result0LLVar;
import com.melvelia.mposbasesdk.dqentity.ResultUpdateAppFirmware;
import com.melvelia.mposbasesdk.dqentity.ResultVar;
import com.melvelia.mposbasesdk.dqentity.ResultVarEnd;
import com.melvelia.mposbasesdk.dqentity.SetSNResult;
import com.melvelia.mposbasesdk.dqentity.magcardinfonew;
import com.melvelia.mposbasesdk.oaf.key.PCIKEYResult;
import com.melvelia.mposbasesdk.utils.ByteUtils;
import com.melvelia.mposbasesdk.utils.LogUtils;

import de.greenrobot.event.c;

import static com.melvelia.mposbasesdk.oaf.datahub.protocol.PackageUtils.*;

public class MPos {

    public MPos() {
    }

    /**
     * Handler for RespondData events. INSTRUCTION must hold at least two bytes, since every branch
     * reads indexes 0 and 1. Only those two bytes take part in matching, so a longer instruction
     * is matched by its prefix.
     */
    public void onEventBackgroundThread(RespondData respondData) {
        byte[] INSTRUCTION = respondData.getInstruction();
        byte[] params = respondData.getParams();
        byte[] respondCode = respondData.getRespcode();
        LogUtils.debug("MPos instruction:{}", ByteUtils.byteArray2HexStringWithSpace(INSTRUCTION));
        // params and respondCode may be null here; they are logged only when present, and most
        // result constructors receive them as they are.
        if (params != null) {
            LogUtils.debug("MPos receiveData:{}", ByteUtils.byteArray2HexStringWithSpace(params));
        }
        if (respondCode != null) {
            LogUtils.debug("MPos respondCode:{}", ByteUtils.byteArray2HexStringWithSpace(respondCode));
        }
        // Each branch follows the same pattern: compare two bytes, wrap params and respondCode,
        // and hand the object on.
        if (INSTRUCTION[0] == CMD_MANAGE_CLOSEDEVICE[0] && INSTRUCTION[1] == CMD_MANAGE_CLOSEDEVICE[1]) {
            CloseDevice closeDevice = new CloseDevice(params,respondCode);
            c.a().d(closeDevice);
        }
        if (INSTRUCTION[0] == CMD_MANAGE_SETSN[0] && INSTRUCTION[1] == CMD_MANAGE_SETSN[1]) {
            SetSNResult setSNResult = new SetSNResult(params,respondCode);
            c.a().d(setSNResult);
        }
        if (INSTRUCTION[0] == CMD_MANAGE_SETPSAM[0] && INSTRUCTION[1] == CMD_MANAGE_SETPSAM[1]) {
            Psam psam = new Psam(params,respondCode);
            c.a().d(psam);
        }
        // GETSN and SETSN map to different result types, so a subscriber can tell a read of the
        // serial number from a write.
        if (INSTRUCTION[0] == CMD_MANAGE_GETSN[0] && INSTRUCTION[1] == CMD_MANAGE_GETSN[1]) {
            GetSNResult getSNResult = new GetSNResult(params,respondCode);
            c.a().d(getSNResult);
        }
        if (INSTRUCTION[0] == CMD_MANAGE_SETBLENAME[0] && INSTRUCTION[1] == CMD_MANAGE_SETBLENAME[1]) {
            BName bname = new BName(params,respondCode);
            c.a().d(bname);
        }
        if (INSTRUCTION[0] == CMD_MANAGE_SETBLEMAC[0] && INSTRUCTION[1] == CMD_MANAGE_SETBLEMAC[1]) {
            BMac bmac = new BMac(params,respondCode);
            c.a().d(bmac);
        }
        if (INSTRUCTION[0] == CMD_GET_BAT[0] && INSTRUCTION[1] == CMD_GET_BAT[1]) {
            BatteryInfo batteryInfo = new BatteryInfo(params,respondCode);
            c.a().d(batteryInfo);
        }
        if (INSTRUCTION[0] == CMD_MANAGE_QRCODE[0] && INSTRUCTION[1] == CMD_MANAGE_QRCODE[1]) {
            DevQrcode qrcode = new DevQrcode(params,respondCode);
            c.a().d(qrcode);
        }
        // Matches the same constant that getMacName in CmdMgr sends with, and produces a
        // BleAddressName.
        if (INSTRUCTION[0] == CMD_MANAGE_GETMACADDRNAME[0] && INSTRUCTION[1] == CMD_MANAGE_GETMACADDRNAME[1]) {
            BleAddressName bleAddressName = new BleAddressName(params,respondCode);
            c.a().d(bleAddressName);
        }
        if (INSTRUCTION[0] == CMD_MANAGE_DOWNLOADBIN[0] && INSTRUCTION[1] == CMD_MANAGE_DOWNLOADBIN[1]) {
            ResultUpdateAppFirmware resultUpdateAppFirmware = new ResultUpdateAppFirmware(params,respondCode);
            c.a().d(resultUpdateAppFirmware);
        }
        // Reset and home each have their own result type and use the constants that
        // getManageMposReset and getManageMposHome in CmdMgr send with.
        if (INSTRUCTION[0] == CMD_MANAGE_MPOSRESET[0] && INSTRUCTION[1] == CMD_MANAGE_MPOSRESET[1]) {
            MposReset mposReset = new MposReset(params, respondCode);
            c.a().d(mposReset);
        }
        if (INSTRUCTION[0] == CMD_MANAGE_MPOSHOME[0] && INSTRUCTION[1] == CMD_MANAGE_MPOSHOME[1]) {
            MposHome mposHome = new MposHome(params, respondCode);
            c.a().d(mposHome);
        }
        // Each of the three magnetic track commands, open, read and close, produces a different
        // type.
        if (INSTRUCTION[0] == CMD_MAGTRACK_OPEN[0] && INSTRUCTION[1] == CMD_MAGTRACK_OPEN[1]) {
            CardTypeInfo cardTypeInfo = new CardTypeInfo(params, respondCode);
            c.a().d(cardTypeInfo);
        }
        if (INSTRUCTION[0] == CMD_MAGTRACK_READ[0] && INSTRUCTION[1] == CMD_MAGTRACK_READ[1]) {
            magcardinfonew magCardInfo = new magcardinfonew(params, respondCode);
            c.a().d(magCardInfo);
        }
        if (INSTRUCTION[0] == CMD_MAGTRACK_CLOSE[0] && INSTRUCTION[1] == CMD_MAGTRACK_CLOSE[1]) {
            CloseCard closeCard = new CloseCard(params, respondCode);
            c.a().d(closeCard);
        }
        if (INSTRUCTION[0] == CMD_ICCARD_QUERY[0] && INSTRUCTION[1] == CMD_ICCARD_QUERY[1]) {
            ICCardState iCCardState = new ICCardState(params, respondCode);
            c.a().d(iCCardState);
        }
        // Power-on and power-off both produce PowerOnICCardBean, so a subscriber cannot tell them
        // apart by type alone.
        if (INSTRUCTION[0] == CMD_ICCARD_POWER_ON[0] && INSTRUCTION[1] == CMD_ICCARD_POWER_ON[1]) {
            PowerOnICCardBean iCCardBean = new PowerOnICCardBean(params, respondCode);
            c.a().d(iCCardBean);
        }
        if (INSTRUCTION[0] == CMD_ICCARD_POWER_OFF[0] && INSTRUCTION[1] == CMD_ICCARD_POWER_OFF[1]) {
            PowerOnICCardBean iCCardBean = new PowerOnICCardBean(params, respondCode);
            c.a().d(iCCardBean);
        }
        // The ICCARD and IDCARD APDU constants map to separate types, although both are built the
        // same way from params and respondCode.
        if (INSTRUCTION[0] == CMD_ICCARD_SEND_APDU[0] && INSTRUCTION[1] == CMD_ICCARD_SEND_APDU[1]) {
            ApduResult apduResult = new ApduResult(params, respondCode);
            c.a().d(apduResult);
        }
        if (INSTRUCTION[0] == CMD_IDCARD_SEND_APDU[0] && INSTRUCTION[1] == CMD_IDCARD_SEND_APDU[1]) {
            IDCardApduResult idCardApduResult = new IDCardApduResult(params, respondCode);
            c.a().d(idCardApduResult);
        }
        // A device info reply is delivered as HWVer.
        if (INSTRUCTION[0] == CMD_DEVICE_INFO[0] && INSTRUCTION[1] == CMD_DEVICE_INFO[1]) {

            HWVer hwVer = new HWVer(params, respondCode);
            c.a().d(hwVer);
        }
        if (INSTRUCTION[0] == CMD_DEVICE_RANDOM[0] && INSTRUCTION[1] == CMD_DEVICE_RANDOM[1]) {
            DevRandom devRandom = new DevRandom(params, respondCode);
            c.a().d(devRandom);
        }

        // The PCIKEY branches read params.length, so unlike the other branches they throw
        // NullPointerException when the reply has no params.
        if (INSTRUCTION[0] == CMD_PCIKEYMANAGE_LOADTEK[0] && INSTRUCTION[1] == CMD_PCIKEYMANAGE_LOADTEK[1]) {
            PCIKEYResult result = new PCIKEYResult(params,params.length, PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADTEK,respondCode);
            c.a().d(result);
        }
        // Logs params with an empty message before building the result.
        if (INSTRUCTION[0] == CMD_PCIKEYMANAGE_GETKEYCHECKVALUE[0] && INSTRUCTION[1] == CMD_PCIKEYMANAGE_GETKEYCHECKVALUE[1]) {
            LogUtils.debug("",params);
            PCIKEYResult result = new PCIKEYResult(params,params.length, PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_GETKEYCHECKVALUE,respondCode);
            c.a().d(result);
        }

        // All PCIKEY replies share PCIKEYResult and differ only in the PCIKEYINSTRUCTION tag
        // passed in.
        if (INSTRUCTION[0] == CMD_PCIKEYMANAGE_LOADAUTHENKEY[0] && INSTRUCTION[1] == CMD_PCIKEYMANAGE_LOADAUTHENKEY[1]) {
            PCIKEYResult result = new PCIKEYResult(params,params.length, PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADAUTHENKEY,respondCode);
            c.a().d(result);
        }
        if (INSTRUCTION[0] == CMD_PCIKEYMANAGE_LOADTMK[0] && INSTRUCTION[1] == CMD_PCIKEYMANAGE_LOADTMK[1]) {
            PCIKEYResult result = new PCIKEYResult(params,params.length, PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADTMK,respondCode);
            c.a().d(result);
        }
        if (INSTRUCTION[0] == CMD_PCIKEYMANAGE_LOADWK[0] && INSTRUCTION[1] == CMD_PCIKEYMANAGE_LOADWK[1]) {
            PCIKEYResult result = new PCIKEYResult(params,params.length, PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADWK,respondCode);
            c.a().d(result);
        }
        if (INSTRUCTION[0] == CMD_PCIKEYMANAGE_ENCRYPTEDDATA[0] && INSTRUCTION[1] == CMD_PCIKEYMANAGE_ENCRYPTEDDATA[1]) {
            PCIKEYResult result = new PCIKEYResult(params,params.length, PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_ENCRYPTEDDATA,respondCode);
            c.a().d(result);
        }
        // The three PBOC constants that CmdMgr sends with, start, second authorize and end, map to
        // ResultVar, Result0LLVar and ResultVarEnd respectively.
        if (INSTRUCTION[0] == CMD_PBOC_OPTION_START[0] && INSTRUCTION[1] == CMD_PBOC_OPTION_START[1]) {
            ResultVar var = new ResultVar(params, respondCode);
            c.a().d(var);
        }
        if (INSTRUCTION[0] == CMD_PBOC_SECOND_AUTHORIZE[0] && INSTRUCTION[1] == CMD_PBOC_SECOND_AUTHORIZE[1]) {
            Result0LLVar var = new Result0LLVar(params, respondCode);
            c.a().d(var);
        }
        if (INSTRUCTION[0] == CMD_PBOC_OPTION_END[0] && INSTRUCTION[1] == CMD_PBOC_OPTION_END[1]) {
            ResultVarEnd var = new ResultVarEnd(params, respondCode);
            c.a().d(var);
        }
        // The PIN block and PIN data MAC checks come last. Because no branch returns early, every
        // reply is compared against all of the constants above before the method ends.
        if (INSTRUCTION[0] == CMD_PIN_BLOCK[0] && INSTRUCTION[1] == CMD_PIN_BLOCK[1]) {
            PinBlock pinBlock = new PinBlock(params, respondCode);
            c.a().d(pinBlock);
        }
        if (INSTRUCTION[0] == CMD_PIN_DATA_MAC[0] && INSTRUCTION[1] == CMD_PIN_DATA_MAC[1]) {
            PinpadMacData pinpadMacData = new PinpadMacData(params, respondCode);
            c.a().d(pinpadMacData);
        }
    }
}
