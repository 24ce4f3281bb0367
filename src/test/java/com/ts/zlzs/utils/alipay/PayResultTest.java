package com.ts.zlzs.utils.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PayResultTest {

    /** 支付宝结果串：取出 resultStatus（9000 成功，6001 取消）；空串无状态 */
    @Test
    public void readsResultStatus() {
        assertEquals("9000", new PayResult("resultStatus={9000};memo={};result={out_trade_no=\"1\"}").getResultStatus());
        assertEquals("6001", new PayResult("resultStatus={6001};memo={用户中途取消};result={}").getResultStatus());
        assertNull(new PayResult("").getResultStatus());
    }
}
