/*
 * Entry point whose only action is constructing a new Controller.
 */
package zalberia.lager;

import zalberia.controller.Controller;

public class ValdatoLager {
	public static void main(String[] args) {
		new Controller();
	}
}
