/*
 * Tests the tracker API client end to end against a TrackerApiServer started on a free loopback
 * port from a JSON file, with the api.server property pointing the client at it. Each loader is
 * run through one helper that installs a recording listener and returns the response it reported,
 * or null if it reported failure or nothing. The tests cover server selection, firmware
 * information, device features, syncs that are then read back, file downloads and error responses.
 * Syncs change what the server holds for unit 2471184, and the tests that sync then read that
 * state back.
 */
package com.brisalor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brisalor.api.Loaders.AbstractLoader;
import com.brisalor.api.Loaders.DeviceFeaturesLoader;
import com.brisalor.api.Loaders.FirmwareFileLoader;
import com.brisalor.api.Loaders.FirmwareInformationLoader;
import com.brisalor.api.Loaders.LoaderListener;
import com.brisalor.api.Loaders.SyncFeaturesLoader;
import com.brisalor.api.Response.AbstractResponse;
import com.brisalor.api.Response.AuthorizedDeviceResponse;
import com.brisalor.api.Response.DeviceFeaturesResponse;
import com.brisalor.api.Response.FirmwareFileResponse;
import com.brisalor.api.Response.FirmwareInformationResponse;
import com.dravatia.Util;

import java.io.File;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.trackerapi.TrackerApiServer;

/**
 * The API client against the tracker API stand-in on loopback, chosen by the api.server setting.
 */
public class LoadersTest {
	private static String _server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the server pick any free port; the real one is read back from its address.
		int port = TrackerApiServer.start(0, new File("../stubs/tracker-api/tracker-api.json")).getAddress().getPort();
		_server = "http://127.0.0.1:" + port + "/";
		// Set before any loader runs; the first test checks that ApiManager reports this value as
		// its server.
		System.setProperty("api.server", _server);
	}

	/**
	 * Runs the loader as the program does and gives what it reported to its listener.
	 */
	private static AbstractResponse _reported(AbstractLoader loader) {
		// An array so the anonymous listener can store into it. It ends holding a response, the
		// string "failed", or null if nothing was reported.
		final Object[] reported = new Object[1];
		loader.setListener(new LoaderListener() {
			public void loaderReceiveResponse(AbstractLoader from, AbstractResponse response) {
				reported[0] = response;
			}

			public void loaderFailedToFetchResponse(AbstractLoader from) {
				reported[0] = "failed";
			}
		});
		// The result is read as soon as run returns, so this relies on run calling the listener
		// before it returns.
		loader.run();
		// Failure and silence both give null, so callers cannot tell them apart.
		return (reported[0] instanceof AbstractResponse) ? (AbstractResponse) reported[0] : null;
	}

	private static DeviceFeaturesResponse _features(int esn, String authCode) {
		// A null listener is passed because _reported sets its own before running.
		return (DeviceFeaturesResponse) _reported(new DeviceFeaturesLoader(esn, authCode, 0, "1.0", null));
	}

	@Test
	public void theServerIsChosenBySetting() {
		assertEquals(_server, ApiManager.getSelectedServer());
	}

	@Test
	public void firmwareInformationListsFirmwarePerDeviceType() {
		FirmwareInformationResponse response = (FirmwareInformationResponse) _reported(new FirmwareInformationLoader(0, "1.0", null));
		FirmwareInformationResponse.DeviceFirmware firmware = response.getFirmware(FirmwareInformationResponse.HUG);
		assertEquals(1, firmware.majorVersion());
		assertEquals(8, firmware.minVersion());
		assertEquals(_server + "files/SpotTrace_V1_8.hex", firmware.location());
		assertEquals(2, response.getFirmware(FirmwareInformationResponse.SPOTDC).minVersion());
	}

	@Test
	public void deviceFeaturesAreTheUnitsFeatures() {
		DeviceFeaturesResponse features = _features(2529100, "TRACE-2529100");
		assertFalse(features.hasErrors());
		assertEquals("1.8", features.firmwareRev());
		assertTrue(features.hasFeature(DeviceFeaturesResponse.UNLIMITED_TRACK_FEATURE));
		assertTrue(features.hasFeature(DeviceFeaturesResponse.DOCK_MODE_FEATURE));
		assertEquals(5.0f, features.trackingInterval(), 0);
		assertEquals(3, features.newMovementInterval());
		assertEquals(24, features.statusMessageDuration());
	}

	@Test
	public void syncReportsFirmwareAndFeaturesThatTheServerThenHolds() {
		String[] features = {DeviceFeaturesResponse.UNLIMITED_TRACK_FEATURE, DeviceFeaturesResponse.DOCK_MODE_FEATURE};
		// Syncs firmware 1.11 with two features, frequency 2.5 and interval 3. The read that
		// follows shows the server kept these values and holds no new-movement feature, which was
		// not sent.
		AuthorizedDeviceResponse sync = (AuthorizedDeviceResponse) _reported(new SyncFeaturesLoader(0, null, 2471184, "SPOT3-2471184", 1, 11, features, 2.5f, 3, "1.0"));
		assertFalse(sync.hasErrors());

		DeviceFeaturesResponse held = _features(2471184, "SPOT3-2471184");
		assertEquals("1.11", held.firmwareRev());
		assertTrue(held.hasFeature(DeviceFeaturesResponse.DOCK_MODE_FEATURE));
		assertFalse(held.hasFeature(DeviceFeaturesResponse.NEW_MOVEMENT_MESSAGES_FEATURE));
		assertEquals(2.5f, held.trackingInterval(), 0);
	}

	@Test
	public void aFractionalFrequencyIsSentWithADotAndExtremeAndLegacyTrackAreHeld() {
		String[] features = {DeviceFeaturesResponse.UNLIMITED_TRACK_FEATURE, DeviceFeaturesResponse.EXTREME_TRACK_FEATURE, DeviceFeaturesResponse.LEGACY_TRACK};
		Locale locale = Locale.getDefault();
		// Germany uses a comma as its decimal separator, so 7.5 must still reach the server
		// written with a dot to be read back as 7.5.
		Locale.setDefault(Locale.GERMANY);
		try {
			_reported(new SyncFeaturesLoader(0, null, 2471184, "SPOT3-2471184", 1, 11, features, 7.5f, 3, "1.0"));
		} finally {
			// Restored in finally so a failing sync cannot leave the German locale in place for
			// later tests.
			Locale.setDefault(locale);
		}
		DeviceFeaturesResponse held = _features(2471184, "SPOT3-2471184");
		assertEquals(7.5f, held.trackingInterval(), 0);
		assertTrue(held.hasFeature(DeviceFeaturesResponse.EXTREME_TRACK_FEATURE));
		assertTrue(held.hasFeature(DeviceFeaturesResponse.LEGACY_TRACK));
	}

	@Test
	public void firmwareFilesAreDownloadedAndMissingOnesFail() throws Exception {
		FirmwareFileResponse file = (FirmwareFileResponse) _reported(new FirmwareFileLoader(0, _server + "files/SpotTrace_V1_8.hex", null));
		// The file on disk has CRLF endings, and the downloaded content is expected with LF, so
		// the expected text has its CRLFs replaced.
		assertEquals(Util.readFileAsString(new File("hxfl/SpotTrace_V1_8.hex")).replace("\r\n", "\n"), file.content());
		// A missing file makes the loader report failure, which _reported turns into null.
		assertNull(_reported(new FirmwareFileLoader(0, _server + "files/none.hex", null)));
	}

	@Test
	public void errorsAreReadFromTheResponseAndBodiesThatAreNotJsonGiveNone() throws Exception {
		// ESN 2529999 is unknown to the server, so the response carries the invalid-device code,
		// the placeholder firmware "x.x" and an empty feature list.
		DeviceFeaturesResponse unknown = _features(2529999, "TRACE-2529100");
		assertTrue(unknown.hasErrors());
		assertEquals(AuthorizedDeviceResponse.INVALID_DEVICE_ERROR_CODE, unknown.errorCode());
		assertEquals("x.x", unknown.firmwareRev());
		assertEquals(0, unknown.allFeatures().length);

		DeviceFeaturesResponse unauthorized = _features(2529100, "wrong");
		assertEquals(AuthorizedDeviceResponse.UNAUTHORIZED_ERROR_CODE, unauthorized.errorCode());
		// The short SyncFeaturesLoader form with a wrong code gets the same unauthorized error as
		// the features call.
		AuthorizedDeviceResponse sync = (AuthorizedDeviceResponse) _reported(new SyncFeaturesLoader(0, null, 2529100, "wrong", 1, 8, "1.0"));
		assertEquals(AuthorizedDeviceResponse.UNAUTHORIZED_ERROR_CODE, sync.errorCode());

		// A hex file body given to the JSON parsers yields null rather than a response.
		assertNull(DeviceFeaturesResponse.fromHttpResponse(ApiManager.getPath(_server + "files/SpotTrace_V1_8.hex")));
		assertNull(FirmwareInformationResponse.fromHttpResponse(ApiManager.getPath(_server + "files/SpotTrace_V1_8.hex")));
	}
}
