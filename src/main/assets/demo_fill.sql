INSERT INTO [AppParameters] ([LastUserName]) SELECT '' WHERE NOT EXISTS (SELECT 1 FROM [AppParameters]);
DELETE FROM [AppParameters] WHERE [_id] <> (SELECT MIN([_id]) FROM [AppParameters]);
UPDATE [AppParameters] SET [webServiceURL] = 'http://127.0.0.1:8088/MainService.asmx', [webServiceURL_LAN] = 'http://127.0.0.1:8088/MainService.asmx', [serverName] = '127.0.0.1', [databaseName] = 'demo', [username] = 'demo', [password] = 'demo', [ServerCommandTimeout] = '60000', [LAN_Mode] = 'false', [rs_ge_username] = '', [rs_ge_password] = '', [disable_discount_sale] = 'false', [dariex_web_service_call_counter] = 0, [upload_waybill_directly_from_android] = 'false', [syncDate_ItemBalances_local] = datetime('now', 'localtime'), [syncDate_OrgBalances_local] = datetime('now', 'localtime'), [First_sync_done] = 1;
INSERT INTO [SystemOwner] ([_id], [_id_DX], [Identification Code], [Organization name], [Actual Address], [Legal Address], [Comment], [Email], [First person], [Second person], [First person position], [Second person position], [ID-VATTypes], [ID-OrganizationLegalForms], [ID-Currencies], [sync_serverName], [sync_databaseName], [syncServerGUID], [Use item series], [Unique document numbering], [Document numbering by years]) VALUES
(1, 1, '400000001', 'Demo Distribution LLC', 'Tbilisi, Demo street 1', 'Tbilisi, Demo street 1', 'Demo company', 'office@demo.local', 'Davit Demo', 'Nino Demo', 'Director', 'Accountant', 1, 1, 1, '127.0.0.1', 'demo', 'D3E0A000-0000-4000-8000-000000000001', 'false', 'false', 'false');
INSERT INTO [Settings] ([Section], [Key], [Value], [_id_Users]) VALUES
('TL.Core', 'AmountRoundGrade', '2', NULL),
('TL.Core', 'PriceRoundGrade', '2', NULL),
('TL.CashRegister', 'AllowSale', 'true', 1),
('TL.CashRegister', 'AllowSaleQuote', 'true', 1),
('TL.CashRegister', 'AllowReturning', 'true', 1),
('TL.CashRegister', 'AllowDiscount', 'true', 1),
('TL.CashRegister', 'AllowSaleWithoutMoney', 'true', 1),
('TL.CashRegister', 'AllowEditOrganization', 'true', 1),
('TL.CashRegister', 'AllowSaleBelowPrimeCost', 'true', 1),
('TL.CashRegister', 'AllowViewOperations', 'true', 1),
('TL.CashRegister', 'Items_AddingAllowed', 'true', 1),
('TL.CashRegister', 'Items_ViewingAllowed', 'true', 1),
('TL.CashRegister', 'Users_Addiing_Allowed', 'true', 1),
('TL.CashRegister', 'Users_Editing_Allowed', 'true', 1),
('TL.CashRegister', 'Items_ViewingAllowed', 'true', 2);
INSERT INTO [UserGroups] ([_id], [_id_DX], [Code], [Name], [Node], [Level], [Description]) VALUES
(1, 1, '01', 'Administrators', NULL, 0, 'Full access'),
(2, 2, '02', 'Cashiers', NULL, 0, 'Cash register staff');
INSERT INTO [Users] ([_id], [_id_DX], [GUID], [Code], [Name], [Password], [Administrator], [_id_UserGroups], [Comment]) VALUES
(1, 1, 'D3E0A000-0000-4000-8000-000000000101', '001', 'demo', 'demo', 'true', 1, 'Demo distributor'),
(2, 2, 'D3E0A000-0000-4000-8000-000000000102', '002', 'cashier', 'cashier', 'false', 2, 'Demo cashier');
INSERT INTO [Settings] ([Section], [Key], [Value], [_id_Users]) VALUES ('Connections', 'rs_ge_URL', 'http://127.0.0.1:8096/WayBillService/WayBillService.asmx', NULL);
INSERT INTO [Positions] ([_id], [_id_DX], [Code], [Name], [Comment]) VALUES
(1, 1, '01', 'Distributor', NULL),
(2, 2, '02', 'Cashier', NULL);
INSERT INTO [Employees] ([_id], [_id_DX], [Code], [PIN], [First name], [Last name], [Full name], [Nick name], [_id_Users], [_id_Positions], [Comment]) VALUES
(1, 1, '001', '01001000001', 'Giorgi', 'Beridze', 'Giorgi Beridze', 'Giorgi', 1, 1, NULL),
(2, 2, '002', '01001000002', 'Nino', 'Kapanadze', 'Nino Kapanadze', 'Nino', 2, 2, NULL);
INSERT INTO [Locations] ([_id], [_id_DX], [GUID], [Name], [Code], [Comment], [Address], [Negative balance control], [ID-LocationGroups], [ID-Employees]) VALUES
(1, 1, 'D3E0A000-0000-4000-8000-000000000201', 'Main warehouse', 'W01', NULL, 'Tbilisi, Warehouse street 5', 'true', NULL, NULL),
(2, 2, 'D3E0A000-0000-4000-8000-000000000202', 'Van AA-001-AA', 'V01', NULL, 'Tbilisi, Warehouse street 5', 'true', NULL, 1);
INSERT INTO [Vehicles] ([_id], [_id_DX], [Code], [Number], [Mark], [Comment]) VALUES
(1, 1, '01', 'AA-001-AA', 'Ford Transit', NULL);
INSERT INTO [Drivers] ([_id], [_id_DX], [Code], [Full name], [Driver license number], [PIN], [Foreigner], [ID-Vehicles], [Comment]) VALUES
(1, 1, '01', 'Giorgi Beridze', 'DL0000001', '01001000001', 'false', 1, NULL);
INSERT INTO [ItemPriceTypes] ([_id], [_id_DX], [Code], [Name], [Type], [_id_ItenPriceType], [_id_Currencies], [Discount %], [Rounding method], [Rounding grade], [Do not show discount % during sale], [Do not show in operations]) VALUES
(1, 1, '01', 'Retail', 0, NULL, 1, 0, 0, '0.01', 'false', 'false'),
(2, 2, '02', 'Wholesale', 0, NULL, 1, 0, 0, '0.01', 'false', 'false');
INSERT INTO [Distributors] ([_id], [_id_DX], [Code], [Comment], [ID_Locations], [ID_Cash], [ID_Employees], [ID_Vehicles], [ID_Drivers], [ID_ItemPriceTypes], [ID_Users], [Full name]) VALUES
(1, 1, 'D01', NULL, 2, 1, 1, 1, 1, 1, 1, 'Giorgi Beridze');
INSERT INTO [Cashiers] ([_id], [_id_DX], [Code], [Comment], [ID_Locations], [ID_Cash], [ID_Employees], [ID_ItemPriceTypes], [ID_Users], [ID_LocationsForQuote], [GUID], [ID_Cash General]) VALUES
(1, 1, 'C01', NULL, 1, 2, 2, 1, 2, 1, 'D3E0A000-0000-4000-8000-000000000301', 3);
INSERT INTO [VATTypes] ([_id], [_id_DX], [Code], [Name], [Percent], [Exempted], [Comment]) VALUES
(1, 1, '0', 'VAT 18%', 18, 'false', NULL),
(2, 2, '1', 'VAT 0%', 0, 'false', NULL),
(3, 3, '2', 'VAT exempt', 0, 'true', NULL);
INSERT INTO [Units] ([_id], [_id_DX], [GUID], [_id_rs], [Code], [Name], [Comment]) VALUES
(1, 1, 'D3E0A000-0000-4000-8000-000000000401', 1, '01', 'pcs', NULL),
(2, 2, 'D3E0A000-0000-4000-8000-000000000402', 2, '02', 'kg', NULL),
(3, 3, 'D3E0A000-0000-4000-8000-000000000403', 4, '03', 'l', NULL),
(4, 4, 'D3E0A000-0000-4000-8000-000000000404', 99, '04', 'box', NULL);
INSERT INTO [ItemGroups] ([_id], [_id_DX], [_id_Parent], [Node], [Level], [Code], [Name], [Description]) VALUES
(1, 1, NULL, NULL, 0, '00', 'All items', NULL),
(2, 2, 1, NULL, 1, '01', 'Beverages', NULL),
(3, 3, 1, NULL, 1, '02', 'Snacks', NULL),
(4, 4, 1, NULL, 1, '03', 'Household', NULL);
INSERT INTO [ItemTypes] ([_id], [_id_DX], [_id_rs], [Code], [Name], [Description]) VALUES
(1, 1, 1, '01', 'Goods', NULL),
(2, 2, 2, '02', 'Services', NULL);
INSERT INTO [Manufacturers] ([_id], [_id_DX], [GUID], [Code], [Name], [Comment]) VALUES
(1, 1, 'D3E0A000-0000-4000-8000-000000000501', '01', 'Demo Foods LLC', NULL);
INSERT INTO [Countries] ([_id], [_id_DX], [Code], [Name], [Image], [Link], [Comment]) VALUES
(1, 1, 'GE', 'Georgia', NULL, NULL, NULL);
INSERT INTO [Items] ([_id], [_id_DX], [GUID], [Code], [Name], [Short name], [Sales price], [_id_ItemGroups], [_id_Units], [_id_Units Excise], [Barcode], [Manufacturer code], [Active], [Is uploadable in eInvoice], [Unpaid], [Show in sale], [_id_Units_SalesDefault], [Net weight], [Gross weight], [Volume], [_id_CurrenciesSP], [_id_ItemTypes], [_id_VATTypes], [Excise ID], [Excise price], [_id_Manufacturers], [_id_Countries], [Description], [Cost flow method], [Item kind ID]) VALUES
(1, 1, 'D3E0A000-0000-4000-8000-000000001001', '1001', 'Mineral water 0.5 l', 'Water 0.5', 1.20, 2, 1, NULL, '4860000000013', 'MW05', 'true', 'true', 'false', 'true', 1, 0.5, 0.55, 0.0005, 1, 1, 1, 0, 0, 1, 1, NULL, 0, 0),
(2, 2, 'D3E0A000-0000-4000-8000-000000001002', '1002', 'Lemonade 1 l', 'Lemonade 1', 2.50, 2, 1, NULL, '4860000000020', 'LM10', 'true', 'true', 'false', 'true', 1, 1.0, 1.08, 0.001, 1, 1, 1, 0, 0, 1, 1, NULL, 0, 0),
(3, 3, 'D3E0A000-0000-4000-8000-000000001003', '1003', 'Orange juice 1 l', 'Juice 1', 3.80, 2, 1, NULL, '4860000000037', 'OJ10', 'true', 'true', 'false', 'true', 1, 1.0, 1.1, 0.001, 1, 1, 1, 0, 0, 1, 1, NULL, 0, 0),
(4, 4, 'D3E0A000-0000-4000-8000-000000001004', '2001', 'Potato chips 150 g', 'Chips 150', 2.90, 3, 1, NULL, '4860000000044', 'PC15', 'true', 'true', 'false', 'true', 1, 0.15, 0.16, 0.002, 1, 1, 1, 0, 0, 1, 1, NULL, 0, 0),
(5, 5, 'D3E0A000-0000-4000-8000-000000001005', '2002', 'Chocolate bar 100 g', 'Chocolate 100', 3.20, 3, 1, NULL, '4860000000051', 'CB10', 'true', 'true', 'false', 'true', 1, 0.1, 0.11, 0.0002, 1, 1, 1, 0, 0, 1, 1, NULL, 0, 0),
(6, 6, 'D3E0A000-0000-4000-8000-000000001006', '2003', 'Salted nuts', 'Nuts', 18.00, 3, 2, NULL, '4860000000068', 'SN01', 'true', 'true', 'false', 'true', 2, 1.0, 1.0, 0.002, 1, 1, 1, 0, 0, 1, 1, NULL, 0, 0),
(7, 7, 'D3E0A000-0000-4000-8000-000000001007', '3001', 'Dish soap 0.5 l', 'Dish soap', 4.50, 4, 1, NULL, '4860000000075', 'DS05', 'true', 'true', 'false', 'true', 1, 0.5, 0.56, 0.0005, 1, 1, 1, 0, 0, 1, 1, NULL, 0, 0),
(8, 8, 'D3E0A000-0000-4000-8000-000000001008', '3002', 'Paper towels', 'Towels', 5.60, 4, 1, NULL, '4860000000082', 'PT01', 'true', 'true', 'false', 'true', 1, 0.3, 0.32, 0.006, 1, 1, 1, 0, 0, 1, 1, NULL, 0, 0);
INSERT INTO [UnitsRelations] ([_id], [_id_DX], [ID-Items], [ID-Items_DX], [ID-Units], [Value-Related], [Value-Base], [Sales price]) VALUES
(1, 1, 1, 1, 4, 1, 12, 14.40),
(2, 2, 2, 2, 4, 1, 6, 15.00),
(3, 3, 4, 4, 4, 1, 20, 58.00),
(4, 4, 8, 8, 4, 1, 10, 56.00);
INSERT INTO [ItemPrices] ([_id], [_id_DX], [_id_Items], [_id_ItemPriceTypes], [Price]) VALUES
(1, 1, 1, 1, 1.20),
(2, 2, 2, 1, 2.50),
(3, 3, 3, 1, 3.80),
(4, 4, 4, 1, 2.90),
(5, 5, 5, 1, 3.20),
(6, 6, 6, 1, 18.00),
(7, 7, 7, 1, 4.50),
(8, 8, 8, 1, 5.60),
(9, 9, 1, 2, 1.05),
(10, 10, 2, 2, 2.20),
(11, 11, 3, 2, 3.40),
(12, 12, 4, 2, 2.55),
(13, 13, 5, 2, 2.85),
(14, 14, 6, 2, 16.00),
(15, 15, 7, 2, 4.00),
(16, 16, 8, 2, 5.00);
INSERT INTO [Balances] ([_id], [_id_DX], [ID_Items], [ID_Locations], [Quantity], [ID_ItemSeries], [Sale reserved quantity], [Purchase reserved quantity]) VALUES
(1, 1, 1, 2, 240, NULL, 0, 0),
(2, 2, 2, 2, 120, NULL, 0, 0),
(3, 3, 3, 2, 60, NULL, 0, 0),
(4, 4, 4, 2, 100, NULL, 0, 0),
(5, 5, 5, 2, 80, NULL, 0, 0),
(6, 6, 6, 2, 25.5, NULL, 0, 0),
(7, 7, 7, 2, 40, NULL, 0, 0);
INSERT INTO [OrganizationGroups] ([_id], [_id_DX], [GUID], [Code], [Name], [Comment]) VALUES
(1, 1, 'D3E0A000-0000-4000-8000-000000000601', '01', 'Shops', NULL),
(2, 2, 'D3E0A000-0000-4000-8000-000000000602', '02', 'Restaurants', NULL);
INSERT INTO [OrganizationLegalForms] ([_id], [_id_DX], [Code], [Name], [Comment]) VALUES
(1, 1, '01', 'LLC', NULL),
(2, 2, '02', 'Individual entrepreneur', NULL),
(3, 3, '03', 'JSC', NULL);
INSERT INTO [Organizations] ([_id], [_id_DX], [GUID], [Search code], [Name], [Short name], [Identification code], [Foreigner], [Active], [_id_OrganizationLegalForms], [_id_OrganizationGroups], [_id_ItemPriceTypes], [_id_Employees], [_id_VATTypes], [Has Tax Invoice], [Actual Address], [Legal Address], [Mobile], [Telephone], [Fax], [Email], [Web page address], [Comment], [IsVendor], [IsCustomer]) VALUES
(1, 1, 'D3E0A000-0000-4000-8000-000000002001', 'CS', 'Corner Shop LLC', 'Corner Shop', '204000001', 'false', 'true', 1, 1, 1, 1, 1, 'true', 'Tbilisi, Rustaveli Ave. 10', 'Tbilisi, Rustaveli Ave. 10', '555000001', '0322000001', NULL, 'corner@demo.local', NULL, NULL, 'false', 'true'),
(2, 2, 'D3E0A000-0000-4000-8000-000000002002', 'GM', 'Green Market LLC', 'Green Market', '204000002', 'false', 'true', 1, 1, 1, 1, 1, 'true', 'Tbilisi, Chavchavadze Ave. 20', 'Tbilisi, Chavchavadze Ave. 20', '555000002', '0322000002', NULL, 'green@demo.local', NULL, NULL, 'false', 'true'),
(3, 3, 'D3E0A000-0000-4000-8000-000000002003', 'CA', 'Cafe Aragvi LLC', 'Cafe Aragvi', '204000003', 'false', 'true', 1, 2, 2, 1, 1, 'true', 'Mtskheta, Aragvi street 3', 'Mtskheta, Aragvi street 3', '555000003', NULL, NULL, 'aragvi@demo.local', NULL, NULL, 'false', 'true'),
(4, 4, 'D3E0A000-0000-4000-8000-000000002004', 'NK', 'I/E Nino Kapanadze', 'Nino Kapanadze', '01001000003', 'false', 'true', 2, 1, 1, 1, 3, 'false', 'Rustavi, Station street 7', 'Rustavi, Station street 7', '555000004', NULL, NULL, NULL, NULL, NULL, 'false', 'true');
INSERT INTO [Organization addresses] ([_id], [_id_DX], [GUID], [ID-Organizations], [ID-ANDROID:Organizations], [Actual Address], [Name], [Comment]) VALUES
(1, 1, 'D3E0A000-0000-4000-8000-000000003001', 2, 2, 'Tbilisi, Vazha-Pshavela Ave. 30', 'Green Market Saburtalo', NULL),
(2, 2, 'D3E0A000-0000-4000-8000-000000003002', 2, 2, 'Tbilisi, Kazbegi Ave. 40', 'Green Market Vake', NULL);
INSERT INTO [Contacts] ([_id], [_id_DX], [GUID], [ID-Organizations], [ID-ANDROID:Organizations], [Contact person], [Telephone], [Fax], [Mobile], [Contact person position], [Primary], [Address], [Email], [Comment]) VALUES
(1, 1, 'D3E0A000-0000-4000-8000-000000004001', 1, 1, 'Levan Maisuradze', '0322000001', NULL, '555100001', 'Manager', 'true', NULL, 'levan@demo.local', NULL),
(2, 2, 'D3E0A000-0000-4000-8000-000000004002', 2, 2, 'Tamar Gelashvili', '0322000002', NULL, '555100002', 'Buyer', 'true', NULL, 'tamar@demo.local', NULL);
INSERT INTO [OrganizationBalances] ([_id], [_id_DX], [ID_Organizations], [ID_ANDROID:Organizations], [ID_Distributors], [ID-Organization addresses], [ID-ANDROID:Organization addresses], [Balance]) VALUES
(1, 1, 1, 1, 1, NULL, NULL, 125.50),
(2, 2, 2, 2, 1, 1, 1, 48.00),
(3, 3, 2, 2, 1, 2, 2, 12.30),
(4, 4, 3, 3, 1, NULL, NULL, 310.00);
INSERT INTO [Routes] ([_id], [_id_DX], [_id_Parent], [Node], [Level], [Code], [Name], [GUID], [Comment]) VALUES
(1, 1, NULL, NULL, 0, '00', 'All routes', 'D3E0A000-0000-4000-8000-000000005001', NULL),
(2, 2, 1, NULL, 1, '01', 'Tbilisi', 'D3E0A000-0000-4000-8000-000000005002', NULL),
(3, 3, 1, NULL, 1, '02', 'Mtskheta - Rustavi', 'D3E0A000-0000-4000-8000-000000005003', NULL);
INSERT INTO [map] ([_id], [_id_DX], [latitude], [longitude], [Color], [GUID], [Table name], [Record ID], [NEEDS_SYNC]) VALUES
(1, 1, '41.6995', '44.7960', NULL, 'D3E0A000-0000-4000-8000-000000006001', 'Organizations', 1, 0),
(2, 2, '41.8445', '44.7190', NULL, 'D3E0A000-0000-4000-8000-000000006002', 'Organizations', 3, 0),
(3, 3, '41.7280', '44.7490', NULL, 'D3E0A000-0000-4000-8000-000000006003', 'Organization addresses', 1, 0);
