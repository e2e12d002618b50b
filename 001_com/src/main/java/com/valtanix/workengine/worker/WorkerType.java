/*
 * Kinds of worker; jobs list the types they need.
 */
package com.valtanix.workengine.worker;

public enum WorkerType
{
    NNTP,
    PAR,
    DECODE,
    RAR,
    ARTICLE_PROCESSOR,
    FILE
    ;
}
