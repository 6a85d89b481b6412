/*
 * Plain holder for one club row: an icon resource, a name, an address, a second image resource and
 * the Boolean that ClubsListAdapter uses to highlight the row.
 */
package com.cyvivo;

@SuppressWarnings("CanBeFinal")
class Clubs
{
    public int photo;
    public String name;
    public String adr;
    public int checkPhoto;
    public Boolean check;

    public Clubs (){

    }
    public Clubs (int p, String n, String  a, int ch, Boolean mainClub)
    {
        photo=p;
        name=n;
        adr=a;
        checkPhoto=ch;
        check=mainClub;
    }
}
