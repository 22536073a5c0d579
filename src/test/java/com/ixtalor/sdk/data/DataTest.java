/*
 * Covers the data layer. The promotion channel is read from an APK file and sent with every
 * request, AuthResult falls back to the stored account and keeps its values through a Parcel, and
 * XTApiEventReceiver dispatches each broadcast action. apk() writes small zip files into a
 * TemporaryFolder. It can include a channel properties entry and a block spliced in just before
 * the central directory, with the channel text placed at the end of that block's 1024 payload
 * bytes.
 */
package com.ixtalor.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.ixtalor.core.callback.Callback;
import com.ixtalor.core.channel.ChannelReader;
import com.ixtalor.sdk.TestSupport;
import com.ixtalor.sdk.api.OnLogoutCallbacks;
import com.ixtalor.sdk.data.api.ClientRequest;
import com.ixtalor.sdk.data.api.Constant;
import com.ixtalor.sdk.data.api.HostConstants;
import com.ixtalor.sdk.data.api.ResultBody;
import com.ixtalor.sdk.data.db.AccountManager;
import com.ixtalor.sdk.data.model.Account;
import com.ixtalor.sdk.data.model.SdkConfiguration;
import com.ixtalor.sdk.receiver.XTApiEventCallbacks;
import com.ixtalor.sdk.receiver.XTApiEventReceiver;
import com.ixtalor.sdk.ui.auth.UserApiDispatcher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.server.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final String CHANNEL = "{\"promote_id\":\"77\",\"promote_account\":\"ch77\",\"version\":\"1.0\"}";

    /**
     * A zip with one entry (and the channel file when given), and, when given, an APK signing block
     * just before the central directory, whose last bytes before the footer are the channel text
     * ("" for none) after signature bytes.
     */
    private File apk(String channelText, String channelFile) throws Exception {
        // Every file gets the same dex entry, and the channel properties entry is added only when
        // channelFile is given.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[]{1, 2, 3});
            if (channelFile != null) {
                zip.putNextEntry(new ZipEntry("META-INF/sdk_package.properties"));
                zip.write(channelFile.getBytes(StandardCharsets.UTF_8));
            }
        }
        byte[] data = bytes.toByteArray();
        if (channelText != null) {
            // This assumes the end-of-central-directory record is the last 22 bytes, which holds
            // because no zip comment is written. Offset 16 in that record is the start of the
            // central directory.
            ByteBuffer eocd = ByteBuffer.wrap(data, data.length - 22, 22).slice().order(ByteOrder.LITTLE_ENDIAN);
            int centralDir = eocd.getInt(16);
            // 1024 payload bytes plus 24 trailing bytes, which are an 8-byte size and two 8-byte
            // constants. The filler covers only the bytes in front of the text, so the text ends
            // exactly where the payload ends.
            ByteBuffer block = ByteBuffer.allocate(1024 + 24).order(ByteOrder.LITTLE_ENDIAN);
            // An empty channelText writes no prefix and no text, giving a payload of filler only.
            byte[] text = (channelText.isEmpty() ? "" : "wwwq" + channelText).getBytes(StandardCharsets.UTF_8);
            Arrays.fill(block.array(), 0, 1024 - text.length, (byte) 0x9A);
            block.position(1024 - text.length);
            block.put(text).putLong(1024 + 24).putLong(0x20676953204b5041L).putLong(0x3234206b636f6c42L);
            ByteArrayOutputStream spliced = new ByteArrayOutputStream();
            spliced.write(data, 0, centralDir);
            spliced.write(block.array());
            spliced.write(data, centralDir, data.length - centralDir);
            data = spliced.toByteArray();
            // The central directory now starts block.capacity() bytes later, so its offset in the
            // end record is raised by 1048; an offset of 100, for example, becomes 1148.
            ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).putInt(data.length - 22 + 16, centralDir + block.capacity());
        }
        File file = folder.newFile();
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void channelIsReadFromTheApkAndSentWithEveryRequest() throws Exception {
        PlatformServer server = TestSupport.startServer();
        TestSupport.useServer(server);
        // The app's own file has a block without channel text but does carry the properties entry.
        // The promote values the server records below can only come from CHANNEL, through that
        // entry.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk("", CHANNEL).getPath();

        ChannelReader reader = ChannelReader.with();
        // The reader returns the text that follows the prefix, and returns "" for a zip with no
        // spliced block.
        assertEquals(CHANNEL, reader.getV2SignChannelInfo(apk(CHANNEL, null), 1024));
        assertEquals("", reader.getV2SignChannelInfo(apk(null, null), 1024));

        Map<String, String> params = new HashMap<>();
        params.put("account", "player");
        params.put("password", "secret");
        params.put("access_key", "key-1001");
        final List<ResultBody<?>> answers = new ArrayList<>();
        // prepare turns the raw answer into a ResultBody, and onSuccess collects it so waitFor can
        // see the answer.
        ClientRequest.with().post(HostConstants.login, params, new Callback.PrepareCallback<String, ResultBody<?>>() {
            @Override
            public ResultBody<?> prepare(String raw) throws Throwable {
                return ResultBody.format(raw);
            }

            @Override
            public void onSuccess(ResultBody<?> result) {
                answers.add(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
        TestSupport.waitFor(() -> !answers.isEmpty());
        // Code 1 is a successful login. The server stored the promote id and account taken from
        // the channel.
        assertEquals(1, answers.get(0).getCode());
        assertEquals("77", server.users.get("player").promoteId);
        assertEquals("ch77", server.users.get("player").promoteAccount);
        // The server is stopped only when the test gets this far, since this class has no
        // tearDown.
        server.stop();
    }

    @Test
    public void authResultFallsBackToTheStoredAccountAndSurvivesAParcel() {
        AccountManager.with().saveAccount(new Account("t", "1", "player", "nick", "", "110101199003074514",
                "张三", "pi1", true, false));
        // A result built from a code alone takes the card and name from the stored account.
        AuthResult result = AuthResult.buildRealNameAuthResult(-1);
        assertEquals("110101199003074514", result.getIdCard());
        assertEquals("张三", result.getRealName());

        AuthResult own = AuthResult.buildRealNameAuthResult("李四", "11010120100307451X");
        Parcel parcel = Parcel.obtain();
        own.writeToParcel(parcel, 0);
        // The read position is reset to 0 so that CREATOR reads from the start of what was just
        // written.
        parcel.setDataPosition(0);
        AuthResult copy = AuthResult.CREATOR.createFromParcel(parcel);
        assertEquals(own.toString(), copy.toString());
        assertEquals("李四", copy.getRealName());
        // Only name and card were set, so uid comes back null after the round trip.
        assertNull(copy.getUid());
    }

    @Test
    public void receiverDispatchesEachAction() {
        final List<String> events = new ArrayList<>();
        XTApiEventReceiver receiver = new XTApiEventReceiver();
        receiver.addOnEventCallback(new XTApiEventCallbacks() {
            @Override
            public void onCheckRealNameAuth(SdkConfiguration configuration, AuthResult result) {
                events.add("check " + configuration.getIdCardStatus() + " " + result.getCode());
            }

            @Override
            public void onRealNameAuthResult(AuthResult result) {
                events.add("result " + result.getCode());
            }

            @Override
            public void onFinishAntiAddictionTask() {
                events.add("finish");
            }

            @Override
            public void onGameRechargeResult(int state) {
                events.add("recharge " + state);
            }

            @Override
            public void onExitGame() {
                events.add("exit");
            }
        });
        UserApiDispatcher.with().addLogoutCallback(new OnLogoutCallbacks() {
            @Override
            public void onCallback(int code) {
                events.add("logout " + code);
            }
        });
        android.content.Context context = RuntimeEnvironment.getApplication();
        Bundle check = new Bundle();
        // "check 1 1" joins the configuration's id card status with the result code 1 put in here.
        check.putParcelable("player_real_name_state", AuthResult.buildRealNameAuthResult(1));
        check.putParcelable("console_sdk_configuration", new SdkConfiguration(1, 0, 1, "", ""));
        receiver.onReceive(context, new Intent(Constant.getAction(context, ".CheckRealNameAuthState")).putExtras(check));
        // The expected list follows the order of these onReceive calls, so each action is handled
        // before onReceive returns. The logout code reaches the UserApiDispatcher callback, not
        // XTApiEventCallbacks.
        receiver.onReceive(context, AuthResult.createRealNameAuthResultIntent(AuthResult.buildRealNameAuthResult(2)));
        receiver.onReceive(context, new Intent(Constant.getAction(context, ".AntiAddictionTask")));
        receiver.onReceive(context, new Intent(Constant.getAction(context, ".GameRechargeResult")).putExtra("game_recharge_result", -1));
        receiver.onReceive(context, new Intent(Constant.getAction(context, ".AuthLogoutEvent")).putExtra("auth_logout_code", 1));
        receiver.onReceive(context, new Intent(Constant.getAction(context, ".ExitGameCallback")));
        assertEquals(List.of("check 1 1", "result 2", "finish", "recharge -1", "logout 1", "exit"), events);
    }
}
