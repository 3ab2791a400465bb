/*
 * Takes a logged-in account to the screen where a body code is typed. The code "123456789012" is
 * refused with a toast while the screen stays open. The same screen then takes "693711010001",
 * finishes by itself, and returning to the form opens the set-up screen labelled with that code's
 * model.
 */
package com.ixralin.obbetia.nankin.adding;

import static com.ixralin.obbetia.nankin.AppDriver.back;
import static com.ixralin.obbetia.nankin.AppDriver.next;
import static com.ixralin.obbetia.nankin.AppDriver.tap;
import static com.ixralin.obbetia.nankin.AppDriver.text;
import static com.ixralin.obbetia.nankin.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixralin.obbetia.nankin.AppDriver;
import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.activity.AddDeviceActivity;
import com.ixralin.obbetia.nankin.activity.AddDeviceFormActivity;
import com.ixralin.obbetia.nankin.activity.AddDeviceFormInputActivity;
import com.ixralin.obbetia.nankin.activity.ConfigActivity;
import com.ixralin.obbetia.nankin.activity.MainActivity;
import com.obbetia.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Adding a device by typing its body code: an unknown code is refused and the screen stays; a
 * known one leads to the Wi-Fi set-up of its model.
 */
@RunWith(RobolectricTestRunner.class)
public class TypeBodyCodeTest {

    @Test
    public void theTypedBodyCodeLeadsToTheSetUpOfItsModel() throws Exception {
        MainActivity main = AppDriver.loggedIn("type1234");
        tap(main, R.id.right_text);
        AddDeviceActivity add = next(main, AddDeviceActivity.class);
        tap(add, R.id.code_layout);
        AddDeviceFormActivity form = next(add, AddDeviceFormActivity.class);
        tap(form, R.id.input_layout);
        AddDeviceFormInputActivity input = next(form, AddDeviceFormInputActivity.class);

        // `type` sets the field's text; the same field is reused for the second code below.
        type(input, R.id.input_edit, "123456789012");
        tap(input, R.id.next_btn);
        // The refusal shows only as a toast, so the wait polls the latest toast text.
        StandIns.await("the unknown code refused", () -> "请输入正确的机身码!".equals(ShadowToast.getTextOfLatestToast()));
        // The screen must still be open, since the second code is typed into this same instance.
        assertFalse(input.isFinishing());

        type(input, R.id.input_edit, "693711010001");
        tap(input, R.id.next_btn);
        // Finishing marks the code accepted; `back` must follow before the form can start the
        // set-up screen.
        StandIns.await("the model of the code", input::isFinishing);
        back(input, form);
        ConfigActivity config = next(form, ConfigActivity.class);
        assertEquals("机型:F101416LDiB", text(config, R.id.type_text));
        // The hint is compared with the string resource, so it holds whatever that resource says.
        assertEquals(config.getString(R.string.config_rolling_hint), text(config, R.id.config_hint_text));
    }
}
