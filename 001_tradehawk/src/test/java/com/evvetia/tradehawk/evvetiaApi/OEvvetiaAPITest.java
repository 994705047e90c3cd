package com.evvetia.tradehawk.evvetiaApi;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.evvetia.tradehawk.TestServers;
import com.evvetia.tradehawk.evvetiaApi.userData.profile.OEvvetiaUserProfile_Rec;
import com.evvetia.tradehawk.util.Util;

/** The broker client against the broker stand-in, signed in as the demo trader the way LaunchMenu's paper path does it. */
class OEvvetiaAPITest {

	@Test
	void profileGivesTheAccountLaunchMenuUses() throws Exception {
		TestServers.start();
		Files.writeString(Path.of("email.txt"), "demo.trader@mail.example\n");
		Util.isPaperTrading = true;
		assertNotNull(Util.getTraderRecord(), "demo trader from the backend");
		Util.setBrokerSettings();
		assertEquals("demo-paper-token", Util.getToken());

		OEvvetiaUserProfile_Rec rec = OEvvetiaAPI.getUserProfile();
		assertEquals("VA00000001", rec.getProfile().getAccount().get(0).getAccountNumber());
		assertEquals("Demo Trader", rec.getProfile().getName());
		assertEquals(rec.getProfile().getHash(), Util.traderHash, "profile hash kept for later calls");
		assertEquals("VA00000001", Util.userSettings.getBrokerInfo().getAccount());
	}
}
