/*
 * Holds one service entry's id, kind, i_id, name and check flag, set field by field by the
 * five-argument constructor.
 */
package com.cyvivo;

class ShopServices
{
	public String	id;
	public String	kind;
	public String	i_id;
	public String	name;
	public boolean	check;
 
	// Конструкор по умолчанию (для инициализации)
	public ShopServices()
	{
	}
 
	// Собственно конструктор
	public ShopServices(String pid, String pkind, String pi_id, String pname, boolean pcheck)
	{
		id = pid;
		kind = pkind;
        i_id = pi_id;
		name = pname;
		check = pcheck;
	}
}
