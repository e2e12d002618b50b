/*
 * Supplies SubjectParser instances through a single creation method.
 */
package com.valtanix.browser.content;

public interface SubjectParserFactory
{
    public SubjectParser createSubjectParser();

}
