/*
 * Empty utility class in the sample package; it declares no members.
 */
package com.health.rehabair.doctor.scrollablepanel.sample;

public class TimeUtils {
}
