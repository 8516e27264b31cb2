/*
 * Declares a TaskBase subtype that adds no members of its own.
 */
package com.landalio.voice_assistant.waterfall_flow;

public class ContentFootTask extends TaskBase {
}
