/*
 * Pipeline stage that passes every Message on to the next stage unchanged; the cast makes any
 * other object fail with a ClassCastException before anything is emitted.
 */
package com.valtanix.browser.content.text;

import org.apache.commons.pipeline.Stage;
import org.apache.commons.pipeline.StageException;
import org.apache.commons.pipeline.stage.BaseStage;
import org.apache.log4j.Logger;

public class VerifyArticleStage extends BaseStage implements Stage {

    private static final Logger log = Logger.getLogger(VerifyArticleStage.class);

    public void process(Object object) throws StageException {
        Message message = (Message) object;
        emit(message);
    }
}
