/*
 * Checks the oven constants' lookups and a bake setting's JSON form without any device: mode names
 * and clock strings map to picker indexes, and a setting survives toJsonString followed by parse.
 */
package com.selrimex.oven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selrimex.recipe.OvenSetting;

import org.junit.Test;

/** The oven command rules that the bake screens and a recipe's bake step rest on. */
public class OvenRulesTest {

    @Test
    public void modeAndTimeIndexes() {
        assertEquals(OvenConstant.COMMAND_MODE_THAW_INDEX,
                OvenConstant.getCommandModeIndex(OvenConstant.COMMAND_VALUE_BAKE_MODE_THAW));
        assertEquals(-1, OvenConstant.getCommandModeIndex("unknown"));
        assertEquals(90, OvenConstant.getTimeIndex("1:30"));
        // A zero time gives 1, not 0, while "1:30" above gives 90, its length in minutes.
        assertEquals(1, OvenConstant.getTimeIndex("00:00"));
    }

    @Test
    public void bakeSettingRoundTripsThroughItsJsonForm() {
        OvenSetting setting = new OvenSetting();
        setting.setmOvenMode(OvenConstant.COMMAND_VALUE_BAKE_MODE_BARBECUE_FULL);
        setting.setmOvenTemperature(180);
        // 90 × 60 × 1000 = 5,400,000 ms, which the JSON form writes as the clock string "01:30".
        setting.setmOvenTimeout(90 * 60 * 1000L);
        String json = setting.toJsonString();
        assertEquals(true, json.contains("\"01:30\""));
        assertEquals(setting, OvenSetting.parse(json));
        // Text that is not JSON parses to null instead of throwing.
        assertNull(OvenSetting.parse("not json"));
    }
}
