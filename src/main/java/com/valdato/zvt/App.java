package com.valdato.zvt;

import com.valdato.zvt.helpers.TransactionData;
import com.valdato.zvt.helpers.hexConverters.AsciConverter;

import java.util.ArrayList;
import java.util.Arrays;

public class App {
    public static final String SERVER_IP = "10.42.0.201";
    public static final int SERVER_PORT = 5577;

    public static void main(String[] args) throws Exception {
        String ip = args.length > 0 ? args[0] : SERVER_IP;
        int port = args.length > 1 ? Integer.parseInt(args[1]) : SERVER_PORT;
        ZVTClient zvtClient = new ZVTClient(ip, port, "000000");
        zvtClient.pay(1.00);
        System.out.println(zvtClient.getErrorMsg());

        String[] responseTest = {"A0","A6","04","00","00","00","00","01","01","0B","00","03","51","0C","17","33","55","0D","07","05","29","64","07","63","26","22","F0","F8","41","65","64","EE","EE","EE","55","38","17","00","01","87","01","28","3B","37","32","34","37","33","30","00","00","19","70","8A","0A","8B","F0","F4","56","49","53","41","2A","36","30","30","31","30","37","31","38","35","20","20","20","20","20","20","3C","F0","F7","F1","5A","61","68","6C","75","6E","67","20","65","72","66","6F","6C","67","74","2F","41","53","2D","50","72","6F","63","2D","43","6F","64","65","20","3D","20","30","30","20","30","35","35","20","30","30","0A","43","61","70","74","2E","2D","52","65","66","2E","3D","20","30","30","30","38","0A","41","49","44","35","39","3A","20","33","32","35","32","32","39","88","00","01","28"};
        ArrayList<String> responseList = new ArrayList<>(Arrays.asList(responseTest));

        TransactionData transactionData = new TransactionData();
        transactionData.readData(responseList);
        System.out.println(transactionData.toString());
        System.out.println(responseList.size());
        System.out.println(transactionData.getVuNumber().equals("600107185      "));
        System.out.println(AsciConverter.textToHEX(transactionData.getVuNumber()));
    }
}
