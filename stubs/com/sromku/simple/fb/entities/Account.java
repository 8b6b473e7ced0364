/*
 * Stand-in for Simple Facebook's page account entity (com.sromku.simple.fb.entities), which no
 * registry serves. The market only declares a list of them and fills none.
 */
package com.sromku.simple.fb.entities;

public class Account {
}
