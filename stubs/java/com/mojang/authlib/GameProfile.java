package com.mojang.authlib;

import java.util.UUID;

/**
 * Stand-in for authlib's GameProfile: the id and name of a player in the tab list.
 */
public record GameProfile(UUID id, String name) {
}
