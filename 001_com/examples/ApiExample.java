/*
 * Runs each loader of the API client once against the selected server and prints what each one
 * reports, through one shared listener. The listener tells responses apart by type: firmware
 * information, device features and a sync result, with anything else taken to be a firmware file.
 * The calls run in order. The firmware location that the first call stores is read as an argument
 * by the last call, so that store must already have happened when the first call's run returns.
 * The features are fetched both before and after the sync, so the output shows what the sync
 * changed.
 */
import com.brisalor.api.ApiManager;
import com.brisalor.api.Loaders.AbstractLoader;
import com.brisalor.api.Loaders.DeviceFeaturesLoader;
import com.brisalor.api.Loaders.FirmwareFileLoader;
import com.brisalor.api.Loaders.FirmwareInformationLoader;
import com.brisalor.api.Loaders.LoaderListener;
import com.brisalor.api.Loaders.SyncFeaturesLoader;
import com.brisalor.api.Response.AbstractResponse;
import com.brisalor.api.Response.DeviceFeaturesResponse;
import com.brisalor.api.Response.FirmwareFileResponse;
import com.brisalor.api.Response.FirmwareInformationResponse;
import com.brisalor.api.Response.SyncFeaturesResponse;
import com.dravatia.Log;

import java.util.Arrays;

/**
 * Runs each loader of the tracker API client against the server that -Dapi.server names and prints
 * what its response holds.
 */
public class ApiExample {
	public static void main(String[] args) {
		Log.LOGGING_ON = false;
		// A one-element array so the anonymous listener can write to it. The three firmware types
		// are stored in turn, so the HUG location, the last one, is what the final download uses.
		final String[] location = new String[1];
		LoaderListener printer = new LoaderListener() {
			public void loaderReceiveResponse(AbstractLoader loader, AbstractResponse response) {
				if (response instanceof FirmwareInformationResponse) {
					for (String type : new String[] {FirmwareInformationResponse.SPOTDC, FirmwareInformationResponse.SPOTCONNECT, FirmwareInformationResponse.HUG}) {
						FirmwareInformationResponse.DeviceFirmware firmware = ((FirmwareInformationResponse) response).getFirmware(type);
						System.out.println("firmware " + type + ": " + firmware.majorVersion() + "." + firmware.minVersion() + " at " + firmware.location());
						location[0] = firmware.location();
					}
				} else if (response instanceof DeviceFeaturesResponse) {
					DeviceFeaturesResponse features = (DeviceFeaturesResponse) response;
					// A features response with errors prints its code and text instead of the
					// feature values.
					System.out.println(features.hasErrors() ? "features: error " + features.errorCode() + " " + features.errorText()
							: "features: firmware " + features.firmwareRev() + " " + Arrays.toString(features.allFeatures())
							+ " every " + features.trackingInterval() + " min, new movement " + features.newMovementInterval()
							+ ", status " + features.statusMessageDuration());
				} else if (response instanceof SyncFeaturesResponse) {
					System.out.println("sync: " + (((SyncFeaturesResponse) response).hasErrors() ? "error" : "stored"));
				} else {
					// Any response that is not one of the three types above is cast to a firmware
					// file; its line count comes from splitting on newlines.
					String content = ((FirmwareFileResponse) response).content();
					System.out.println("file: " + content.split("\n").length + " lines, first " + content.split("\n")[0]);
				}
			}

			public void loaderFailedToFetchResponse(AbstractLoader loader) {
				System.out.println(loader.getClass().getSimpleName() + " failed");
			}
		};
		System.out.println("server " + ApiManager.getSelectedServer());
		new FirmwareInformationLoader(0, "1.0", printer).run();
		new DeviceFeaturesLoader(2529100, "TRACE-2529100", 0, "1.0", printer).run();
		// Same unit with a wrong auth code, so the error branch is printed.
		new DeviceFeaturesLoader(2529100, "wrong code", 0, "1.0", printer).run();
		// Syncs new firmware and feature values for the unit; the next features call shows what
		// the server now holds.
		new SyncFeaturesLoader(0, printer, 2529100, "TRACE-2529100", 1, 9, new String[] {"ALARMUNLIMITEDTRACK", "newMovementMessage", "statusMessageDuration"}, 2.5f, 6, 12, "1.0").run();
		new DeviceFeaturesLoader(2529100, "TRACE-2529100", 0, "1.0", printer).run();
		// Downloads the file whose location the firmware information call stored.
		new FirmwareFileLoader(0, location[0], printer).run();
	}
}
