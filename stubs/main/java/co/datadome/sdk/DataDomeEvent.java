/*
 * Stand-in for the DataDome SDK's tracked event (see DataDomeSDK).
 */
package co.datadome.sdk;

public class DataDomeEvent {
}
