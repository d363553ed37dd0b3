package me.kiip.sdk;

/**
 * Stand-in for Kiip's Poptart (a reward to show); the Kiip stand-in never hands one out.
 */
public class Poptart {
}
