package com.zalvalia.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PayResultTest {

    @Test
    public void parsesTheThreeFields() {
        String raw = "resultStatus={9000};memo={};result={out_trade_no=\"1\"&success=\"true\"&sign={x}}";
        PayResult r = new PayResult(raw);
        assertEquals("9000", r.getResultStatus());
        assertEquals(raw, r.toString());

        assertEquals("6001", new PayResult("resultStatus={6001};memo={取消};result={}").getResultStatus());
        assertNull(new PayResult("").getResultStatus());
    }
}
