-- Stand-in of the company web service (MainService.java): its database, its sample data, and what each operation does.
-- Statements end with ";" at a line's end. Names in [brackets] and ISNULL as in T-SQL (H2 in MSSQLServer mode).
-- [Operations]: each operation the app calls, its shape (the handler that serves it), and its SQL or target table.
-- In [SQL], :Name stands for the request's parameter Name (bound as a value; :GUIDS is the list of GUIDs it holds).
CREATE TABLE [Operations] ([Name] VARCHAR(64) PRIMARY KEY, [Shape] VARCHAR(16), [SQL] VARCHAR(2000), [Target] VARCHAR(200), [Detail] VARCHAR(64));
INSERT INTO [Operations] ([Name], [Shape], [SQL], [Target], [Detail]) VALUES
('GetSystemOwner', 'rows', 'SELECT * FROM [SystemOwner]', NULL, NULL),
('GetUsers', 'rows', 'SELECT * FROM [Users]', NULL, NULL),
('GetDistributors', 'rows', 'SELECT * FROM [Distributors]', NULL, NULL),
('GetCashiers', 'rows', 'SELECT * FROM [Cashiers]', NULL, NULL),
('GetDistributorPermissions', 'rows', 'SELECT [Section], [Key], [Value], [ID-Users] FROM [Settings] WHERE [Section] = ''TL.CashRegister'' AND [ID-Users] = :ID_Users', NULL, NULL),
('GetPermissionsEx', 'rows', 'SELECT * FROM [Permissions] WHERE [ID-Users] = :ID_Users', NULL, NULL),
('GetEmployees', 'rows', 'SELECT * FROM [Employees]', NULL, NULL),
('GetLocations', 'rows', 'SELECT * FROM [Locations]', NULL, NULL),
('GetVehicles', 'rows', 'SELECT * FROM [Vehicles]', NULL, NULL),
('GetDrivers', 'rows', 'SELECT * FROM [Drivers]', NULL, NULL),
('GetVATTypes', 'rows', 'SELECT * FROM [VATTypes]', NULL, NULL),
('GetUnits', 'rows', 'SELECT * FROM [Units]', NULL, NULL),
('GetUnitRelations', 'rows', 'SELECT * FROM [UnitsRelations]', NULL, NULL),
('GetItemGroups', 'rows', 'SELECT * FROM [ItemGroups]', NULL, NULL),
('GetItemTypes', 'rows', 'SELECT * FROM [ItemTypes]', NULL, NULL),
('GetItems', 'rows', 'SELECT * FROM [Items]', NULL, NULL),
('GetImages', 'rows', 'SELECT * FROM [Images]', NULL, NULL),
('GetMaps', 'rows', 'SELECT * FROM [map]', NULL, NULL),
('GetOrganizationLegalForms', 'rows', 'SELECT * FROM [OrganizationLegalForms]', NULL, NULL),
('GetOrganizations', 'rows', 'SELECT * FROM [Organizations]', NULL, NULL),
('GetOrganization_addresses', 'rows', 'SELECT * FROM [Organization addresses]', NULL, NULL),
('GetContacts', 'rows', 'SELECT * FROM [Contacts]', NULL, NULL),
('GetOrganizationBalances', 'rows', 'SELECT * FROM [OrganizationBalances] WHERE [ID-Distributors] = :ID_Distributors', NULL, NULL),
('GetRoutesEx', 'rows', 'SELECT * FROM [Routes]', NULL, NULL),
('GetItemPriceTypes', 'rows', 'SELECT * FROM [ItemPriceTypes]', NULL, NULL),
('GetItemPrices', 'rows', 'SELECT * FROM [ItemPrices]', NULL, NULL),
('GetItemBalances', 'rows', 'SELECT * FROM [Balances] WHERE [ID-Locations] = :ID_Locations', NULL, NULL),
('GetItemBalance', 'rows', 'SELECT b.[Quantity], b.[Sale reserved quantity] AS [Reserved for customer quantity], b.[Purchase reserved quantity] AS [Reserved from vendor quantity], b.[Quantity] - b.[Sale reserved quantity] AS [Available quantity for sale], b.[Quantity] - b.[Sale reserved quantity] AS [Available quantity for customer quote], u.[Name] AS [Unit] FROM [Balances] b JOIN [Items] i ON i.[ID] = b.[ID-Items] LEFT JOIN [Units] u ON u.[ID] = i.[ID-Units] WHERE b.[ID-Items] = :ID_Items AND b.[ID-Locations] = :ID_Locations', NULL, NULL),
('GetOrganizationBalance', 'value', 'SELECT ISNULL(SUM([Balance]), 0) FROM [OrganizationBalances] WHERE [ID-Distributors] = :ID_Distributors AND [ID-Organizations] = :ID_Organizations AND (:ID_Organization_addresses = -1 OR [ID-Organization addresses] = :ID_Organization_addresses)', NULL, NULL),
('GetWaybillParentInfo', 'rows', 'SELECT * FROM [Waybill parent info]', NULL, NULL),
('GetDate', 'value', 'SELECT FORMATDATETIME(LOCALTIMESTAMP, ''yyyy-MM-dd''''T''''HH:mm:ss'')', NULL, NULL),
('GetConnectionState', 'value', 'SELECT ''true'' FROM [Databases] WHERE [Server] = :ServerName AND [Name] = :DatabaseName AND [User] = :DB_UserName AND [Password] = :DB_Password', 'Login failed: no such server, database, user or password', NULL),
('CheckLicense', 'refuse', NULL, 'ლიცენზიის ფაილში მიმდინარე კომპიუტერის ლიცენზია ვერ მოიძებნა!', NULL),
('ExecuteSQLEx', 'sql', NULL, NULL, NULL),
('ExecuteSQLPlain', 'sql', NULL, NULL, NULL),
('GetSaleQuoteHeader', 'rows', 'SELECT [GUID] FROM [Sale Quote] WHERE [ID-Distributors] = :ID_Distributors AND LEFT([Order Date], 10) BETWEEN LEFT(:DateFrom, 10) AND LEFT(:DateTo, 10)', NULL, NULL),
('GetPaymentsHeader', 'rows', 'SELECT [GUID] FROM [Payments] WHERE [ID-Distributors] = :ID_Distributors AND LEFT([Date], 10) BETWEEN LEFT(:DateFrom, 10) AND LEFT(:DateTo, 10)', NULL, NULL),
('GetSalesHeader', 'rows', 'SELECT [GUID] FROM [Sale] WHERE [ID-Distributors] = :ID_Distributors AND LEFT([Date], 10) BETWEEN LEFT(:DateFrom, 10) AND LEFT(:DateTo, 10)', NULL, NULL),
('GetReturnSoldsHeader', 'rows', 'SELECT [GUID] FROM [Return sold] WHERE [ID-Distributors] = :ID_Distributors AND LEFT([Date], 10) BETWEEN LEFT(:DateFrom, 10) AND LEFT(:DateTo, 10)', NULL, NULL),
('GetSaleQuote', 'documents', 'SELECT * FROM [Sale Quote] WHERE [GUID] = ANY(:GUIDS)', NULL, 'SaleQuoteDetails'),
('GetPayments', 'documents', 'SELECT * FROM [Payments] WHERE [GUID] = ANY(:GUIDS)', NULL, NULL),
('GetSales', 'documents', 'SELECT * FROM [Sale] WHERE [GUID] = ANY(:GUIDS)', NULL, 'SaleDetails'),
('GetReturnSolds', 'documents', 'SELECT * FROM [Return sold] WHERE [GUID] = ANY(:GUIDS)', NULL, 'ReturnSoldDetails'),
('GetInvoiceReportInfo_sale', 'rows', 'SELECT s.[ID] AS [ID-Sale], i.* FROM [Invoice report info] i JOIN [Sale] s ON s.[GUID] = i.[GUID] WHERE s.[GUID] = ANY(:GUIDS)', NULL, NULL),
('GetInvoiceReportInfo_returnSold', 'rows', 'SELECT s.[ID] AS [ID-Return sold], i.* FROM [Invoice report info] i JOIN [Return sold] s ON s.[GUID] = i.[GUID] WHERE s.[GUID] = ANY(:GUIDS)', NULL, NULL),
('SaveOrganization', 'save', NULL, 'Organizations', NULL),
('SaveOrganization_address', 'save', NULL, 'Organization addresses', NULL),
('SaveItem', 'save', NULL, 'Items', NULL),
('SaveMaps', 'save', NULL, 'map', NULL),
('SaveImages', 'save', NULL, 'Images', NULL),
('SaveSaleQuote', 'save', NULL, 'Sale Quote', 'SaleQuoteDetails'),
('SaveSale', 'save', NULL, 'Sale', 'SaleDetails'),
('SaveReturnSold', 'save', NULL, 'Return sold', 'ReturnSoldDetails'),
('SavePayment', 'save', NULL, 'Payments', NULL),
('SaveInventory', 'save', NULL, 'Inventory', 'InventoryOfGoodsDetails'),
('SaveInvoiceReportInfo_sale', 'save', NULL, 'Invoice report info', NULL),
('SaveInvoiceReportInfo_returnSold', 'save', NULL, 'Invoice report info', NULL),
('DeleteSaleQuote', 'delete', NULL, 'Sale Quote', 'SaleQuoteDetails'),
('DeleteSale', 'delete', NULL, 'Sale', 'SaleDetails'),
('DeleteReturnSold', 'delete', NULL, 'Return sold', 'ReturnSoldDetails'),
('DeletePayment', 'delete', NULL, 'Payments', NULL),
('DeleteInventory', 'delete', NULL, 'Inventory', 'InventoryOfGoodsDetails'),
('DeleteImage', 'delete', NULL, 'Images', NULL),
('DeleteMap', 'delete', NULL, 'map', NULL);

-- the databases this service serves (GetConnectionState)
CREATE TABLE [Databases] ([Server] VARCHAR(100), [Name] VARCHAR(100), [User] VARCHAR(100), [Password] VARCHAR(100));
INSERT INTO [Databases] VALUES ('127.0.0.1', 'demo', 'demo', 'demo');
CREATE SCHEMA master;
CREATE VIEW master.sysdatabases AS SELECT [Name] FROM [Databases] UNION SELECT 'master' UNION SELECT 'model' UNION SELECT 'msdb' UNION SELECT 'tempdb';

CREATE TABLE [SystemOwner] ([ID] INT PRIMARY KEY, [GUID] VARCHAR(40), [Identification Code] VARCHAR(20), [Organization name] VARCHAR(200), [Actual Address] VARCHAR(200), [Legal Address] VARCHAR(200), [Comment] VARCHAR(200), [Email] VARCHAR(100), [First person] VARCHAR(100), [Second person] VARCHAR(100), [First person position] VARCHAR(100), [Second person position] VARCHAR(100), [ID-VATTypes] INT, [ID-OrganizationLegalForms] INT, [ID-Currencies] INT, [Use item series] VARCHAR(5), [Unique document numbering] VARCHAR(5), [Document numbering by years] VARCHAR(5));
INSERT INTO [SystemOwner] VALUES (1, 'C0A1B2C3-0000-4000-8000-000000000001', '405000777', 'Kolkheti Trade LLC', 'Kutaisi, Tsereteli street 7', 'Kutaisi, Tsereteli street 7', 'Company server', 'office@kolkheti.local', 'Irakli Chkheidze', 'Maia Lomidze', 'Director', 'Accountant', 1, 1, 1, 'false', 'false', 'false');

CREATE TABLE [Users] ([ID] INT PRIMARY KEY, [GUID] VARCHAR(40), [Code] VARCHAR(20), [Name] VARCHAR(100), [Password] VARCHAR(100), [ID-UserGroups] INT, [Comment] VARCHAR(200));
INSERT INTO [Users] VALUES
(1, 'C0A1B2C3-0000-4000-8000-000000000101', '001', 'demo', 'demo', 1, 'Distributor'),
(2, 'C0A1B2C3-0000-4000-8000-000000000102', '002', 'cashier', 'cashier', 2, 'Cashier'),
(3, 'C0A1B2C3-0000-4000-8000-000000000103', '003', 'levani', 'kutaisi7', 1, 'Distributor, Kutaisi');

CREATE TABLE [Settings] ([Section] VARCHAR(50), [Key] VARCHAR(50), [Value] VARCHAR(200), [ID-Users] INT);
INSERT INTO [Settings] VALUES
('TL.Core', 'AmountRoundGrade', '2', NULL),
('TL.Core', 'PriceRoundGrade', '2', NULL),
('TL.CashRegister', 'AllowSale', 'true', 1),
('TL.CashRegister', 'AllowSaleQuote', 'true', 1),
('TL.CashRegister', 'AllowReturning', 'true', 1),
('TL.CashRegister', 'AllowDiscount', 'false', 1),
('TL.CashRegister', 'AllowSaleWithoutMoney', 'true', 1),
('TL.CashRegister', 'AllowEditOrganization', 'true', 1),
('TL.CashRegister', 'AllowViewOperations', 'true', 1),
('TL.CashRegister', 'Items_AddingAllowed', 'true', 1),
('TL.CashRegister', 'Items_ViewingAllowed', 'true', 1),
('TL.CashRegister', 'Users_Addiing_Allowed', 'true', 1),
('TL.CashRegister', 'Users_Editing_Allowed', 'true', 1),
('TL.CashRegister', 'Items_ViewingAllowed', 'true', 2),
('TL.CashRegister', 'Items_ViewingAllowed', 'true', 3),
('TL.CashRegister', 'AllowSale', 'true', 3),
('TL.CashRegister', 'AllowSaleQuote', 'true', 3),
('TL.CashRegister', 'AllowViewOperations', 'true', 3);

CREATE TABLE [Permissions] ([ID-Users] INT, [CR_DisableDiscount] VARCHAR(5));
INSERT INTO [Permissions] VALUES (1, NULL), (3, 'true');

CREATE TABLE [Employees] ([ID] INT PRIMARY KEY, [Code] VARCHAR(20), [PIN] VARCHAR(20), [First name] VARCHAR(50), [Last name] VARCHAR(50), [Full name] VARCHAR(100), [Nick name] VARCHAR(50), [ID-Users] INT, [ID-Positions] INT, [Comment] VARCHAR(200));
INSERT INTO [Employees] VALUES
(1, '001', '01001000001', 'Giorgi', 'Beridze', 'Giorgi Beridze', 'Giorgi', 1, 1, NULL),
(2, '002', '01001000002', 'Nino', 'Kapanadze', 'Nino Kapanadze', 'Nino', 2, 2, NULL),
(3, '003', '60001000003', 'Levan', 'Tsiklauri', 'Levan Tsiklauri', 'Levani', 3, 1, NULL);

CREATE TABLE [Locations] ([ID] INT PRIMARY KEY, [GUID] VARCHAR(40), [Code] VARCHAR(20), [Name] VARCHAR(100), [Comment] VARCHAR(200), [Address] VARCHAR(200), [Negative balance control] VARCHAR(5), [ID-LocationGroups] INT, [ID-Employees] INT);
INSERT INTO [Locations] VALUES
(1, 'C0A1B2C3-0000-4000-8000-000000000201', 'W01', 'Kutaisi warehouse', NULL, 'Kutaisi, Industrial street 2', 'true', NULL, NULL),
(2, 'C0A1B2C3-0000-4000-8000-000000000202', 'V01', 'Van KT-100-KT', NULL, 'Kutaisi, Industrial street 2', 'true', NULL, 1);

CREATE TABLE [Vehicles] ([ID] INT PRIMARY KEY, [Number] VARCHAR(20), [Code] VARCHAR(20), [Mark] VARCHAR(50), [Comment] VARCHAR(200));
INSERT INTO [Vehicles] VALUES (1, 'KT-100-KT', '01', 'Mercedes Sprinter', NULL);

CREATE TABLE [Drivers] ([ID] INT PRIMARY KEY, [Code] VARCHAR(20), [Full name] VARCHAR(100), [Driver license number] VARCHAR(20), [PIN] VARCHAR(20), [Foreigner] VARCHAR(5), [ID-Vehicles] INT, [Comment] VARCHAR(200));
INSERT INTO [Drivers] VALUES (1, '01', 'Levan Tsiklauri', 'DL0007001', '60001000003', 'false', 1, NULL);

CREATE TABLE [Distributors] ([ID] INT PRIMARY KEY, [Code] VARCHAR(20), [ID-Locations] INT, [ID-Cash] INT, [ID-Employees] INT, [ID-Vehicles] INT, [ID-Drivers] INT, [ID-Users] INT, [ID-ItemPriceTypes] INT, [Comment] VARCHAR(200), [Full name] VARCHAR(100));
INSERT INTO [Distributors] VALUES
(1, 'D01', 2, 1, 1, 1, 1, 1, 1, NULL, 'Giorgi Beridze'),
(2, 'D02', 2, 1, 3, 1, 1, 3, 1, NULL, 'Levan Tsiklauri');

CREATE TABLE [Cashiers] ([ID] INT PRIMARY KEY, [GUID] VARCHAR(40), [Code] VARCHAR(20), [ID-Locations] INT, [ID-Cash] INT, [ID-Employees] INT, [ID-Users] INT, [ID-ItemPriceTypes] INT, [Comment] VARCHAR(200), [ID-Cash General] INT, [ID-LocationsForQuote] INT);
INSERT INTO [Cashiers] VALUES (1, 'C0A1B2C3-0000-4000-8000-000000000301', 'C01', 1, 2, 2, 2, 1, NULL, 3, 1);

CREATE TABLE [VATTypes] ([ID] INT PRIMARY KEY, [Name] VARCHAR(50), [Code] VARCHAR(10), [Percent] DECIMAL(5,2), [Exempted] VARCHAR(5), [Comment] VARCHAR(200));
INSERT INTO [VATTypes] VALUES (1, 'VAT 18%', '0', 18, 'false', NULL), (2, 'VAT 0%', '1', 0, 'false', NULL), (3, 'VAT exempt', '2', 0, 'true', NULL);

CREATE TABLE [Units] ([ID] INT PRIMARY KEY, [GUID] VARCHAR(40), [Code] VARCHAR(10), [Name] VARCHAR(50), [Comment] VARCHAR(200));
INSERT INTO [Units] VALUES
(1, 'C0A1B2C3-0000-4000-8000-000000000401', '01', 'pcs', NULL),
(2, 'C0A1B2C3-0000-4000-8000-000000000402', '02', 'kg', NULL),
(3, 'C0A1B2C3-0000-4000-8000-000000000403', '03', 'pack', NULL);

CREATE TABLE [ItemGroups] ([ID] INT PRIMARY KEY, [ID-Parent] INT, [Name] VARCHAR(100), [Code] VARCHAR(20), [Level] INT, [Description] VARCHAR(200));
INSERT INTO [ItemGroups] VALUES (1, NULL, 'All goods', '00', 0, NULL), (2, 1, 'Dairy', '01', 1, NULL), (3, 1, 'Bakery', '02', 1, NULL);

CREATE TABLE [ItemTypes] ([ID] INT PRIMARY KEY, [Name] VARCHAR(50), [Code] VARCHAR(10), [Description] VARCHAR(200));
INSERT INTO [ItemTypes] VALUES (1, 'Goods', '01', NULL), (2, 'Services', '02', NULL);

CREATE TABLE [Items] ([ID] INT PRIMARY KEY, [GUID] VARCHAR(40), [Name] VARCHAR(200), [Code] VARCHAR(20), [Short name] VARCHAR(100), [Sales price] DECIMAL(12,2), [ID-ItemGroups] INT, [ID-Units] INT, [ID-Units Excise] INT, [Barcode] VARCHAR(30), [Manufacturer code] VARCHAR(30), [Active] VARCHAR(5), [Is uploadable in eInvoice] VARCHAR(5), [Unpaid] VARCHAR(5), [Show in sale] VARCHAR(5), [Description] VARCHAR(200), [ID-VATTypes] INT, [Excise price] DECIMAL(12,2), [Excise ID] INT, [Cost flow method] INT, [Item kind ID] INT);
INSERT INTO [Items] VALUES
(1, 'C0A1B2C3-0000-4000-8000-000000001001', 'Imeruli cheese 1 kg', '2001', 'Imeruli cheese', 14.50, 2, 2, NULL, '4860100000011', 'IC1', 'true', 'true', 'false', 'true', NULL, 1, 0, 0, 0, 0),
(2, 'C0A1B2C3-0000-4000-8000-000000001002', 'Matsoni 0.5 l', '2002', 'Matsoni', 2.20, 2, 1, NULL, '4860100000028', 'MT05', 'true', 'true', 'false', 'true', NULL, 1, 0, 0, 0, 0),
(3, 'C0A1B2C3-0000-4000-8000-000000001003', 'Shoti bread', '2003', 'Shoti', 1.10, 3, 1, NULL, '4860100000035', 'SB1', 'true', 'true', 'false', 'true', NULL, 1, 0, 0, 0, 0);

CREATE TABLE [UnitsRelations] ([ID] INT PRIMARY KEY, [ID-Items] INT, [ID-Units] INT, [Value-Related] DECIMAL(12,3), [Value-Base] DECIMAL(12,3), [Sales price] DECIMAL(12,2));
INSERT INTO [UnitsRelations] VALUES (1, 2, 3, 1, 12, 25.20);

CREATE TABLE [ItemPriceTypes] ([ID] INT PRIMARY KEY, [Name] VARCHAR(50), [Code] VARCHAR(10), [Type] INT, [ID-ItenPriceType] INT, [ID-Currencies] INT, [Discount %] DECIMAL(5,2), [Rounding method] INT, [Rounding grade] VARCHAR(10), [Do not show discount % during sale] VARCHAR(5), [Do not show in operations] VARCHAR(5));
INSERT INTO [ItemPriceTypes] VALUES (1, 'Retail', '01', 0, NULL, 1, 0, 0, '0.01', 'false', 'false'), (2, 'Wholesale', '02', 0, NULL, 1, 0, 0, '0.01', 'false', 'false');

CREATE TABLE [ItemPrices] ([ID] INT PRIMARY KEY, [ID-Items] INT, [ID-ItemPriceTypes] INT, [Price] DECIMAL(12,2));
INSERT INTO [ItemPrices] VALUES (1, 1, 1, 14.50), (2, 2, 1, 2.20), (3, 3, 1, 1.10), (4, 1, 2, 13.00), (5, 2, 2, 1.90), (6, 3, 2, 0.95);

CREATE TABLE [Balances] ([ID] INT PRIMARY KEY, [ID-Items] INT, [ID-Locations] INT, [Quantity] DECIMAL(12,3), [ID-ItemSeries] INT, [Sale reserved quantity] DECIMAL(12,3), [Purchase reserved quantity] DECIMAL(12,3));
INSERT INTO [Balances] VALUES (1, 1, 2, 35, NULL, 5, 0), (2, 2, 2, 80, NULL, 0, 0), (3, 3, 2, 150, NULL, 10, 0), (4, 1, 1, 400, NULL, 0, 20);

CREATE TABLE [OrganizationLegalForms] ([ID] INT PRIMARY KEY, [Name] VARCHAR(50), [Code] VARCHAR(10), [Comment] VARCHAR(200));
INSERT INTO [OrganizationLegalForms] VALUES (1, 'LLC', '01', NULL), (2, 'Individual entrepreneur', '02', NULL);

CREATE TABLE [Organizations] ([ID] INT PRIMARY KEY, [GUID] VARCHAR(40), [Search code] VARCHAR(20), [Name] VARCHAR(200), [Short name] VARCHAR(100), [Identification code] VARCHAR(20), [Foreigner] VARCHAR(5), [Active] VARCHAR(5), [ID-OrganizationLegalForms] INT, [ID-OrganizationGroups] INT, [ID-ItemPriceTypes] INT, [ID-Employees] INT, [ID-VATTypes] INT, [Has Tax Invoice] VARCHAR(5), [Actual Address] VARCHAR(200), [Legal Address] VARCHAR(200), [Mobile] VARCHAR(30), [Telephone] VARCHAR(30), [Fax] VARCHAR(30), [Email] VARCHAR(100), [Web page address] VARCHAR(100), [Comment] VARCHAR(200), [IsVendor] VARCHAR(5), [IsCustomer] VARCHAR(5));
INSERT INTO [Organizations] VALUES
(1, 'C0A1B2C3-0000-4000-8000-000000002001', 'RS', 'Rioni Supermarket LLC', 'Rioni Supermarket', '212000001', 'false', 'true', 1, 1, 1, 1, 1, 'true', 'Kutaisi, Rustaveli street 15', 'Kutaisi, Rustaveli street 15', '599000001', '0431000001', NULL, 'rioni@kolkheti.local', NULL, NULL, 'false', 'true'),
(2, 'C0A1B2C3-0000-4000-8000-000000002002', 'BM', 'Bagrati Market LLC', 'Bagrati Market', '212000002', 'false', 'true', 1, 1, 2, 1, 1, 'true', 'Kutaisi, Bagrati street 4', 'Kutaisi, Bagrati street 4', '599000002', NULL, NULL, 'bagrati@kolkheti.local', NULL, NULL, 'false', 'true');

CREATE TABLE [Organization addresses] ([ID] INT PRIMARY KEY, [GUID] VARCHAR(40), [ID-Organizations] INT, [Name] VARCHAR(100), [Actual Address] VARCHAR(200), [Comment] VARCHAR(200));
INSERT INTO [Organization addresses] VALUES (1, 'C0A1B2C3-0000-4000-8000-000000003001', 2, 'Bagrati Market Center', 'Kutaisi, Paliashvili street 9', NULL);

CREATE TABLE [Contacts] ([ID] INT PRIMARY KEY, [ID-Organizations] INT, [Contact person] VARCHAR(100), [Telephone] VARCHAR(30), [Fax] VARCHAR(30), [Mobile] VARCHAR(30), [Contact person position] VARCHAR(50), [Primary] VARCHAR(5), [Address] VARCHAR(200), [Email] VARCHAR(100), [Comment] VARCHAR(200));
INSERT INTO [Contacts] VALUES (1, 1, 'Tamaz Jgenti', '0431000001', NULL, '599100001', 'Manager', 'true', NULL, 'tamaz@kolkheti.local', NULL);

CREATE TABLE [OrganizationBalances] ([ID] INT PRIMARY KEY, [ID-Organizations] INT, [ID-Distributors] INT, [ID-Organization addresses] INT, [Balance] DECIMAL(12,2));
INSERT INTO [OrganizationBalances] VALUES (1, 1, 1, NULL, 310.40), (2, 2, 1, 1, 57.25), (3, 2, 2, NULL, 12.00);

-- routes, and which distributor visits which customer on them
CREATE TABLE [Routes] ([ID] INT PRIMARY KEY, [ID-Parent] INT, [Name] VARCHAR(100), [Code] VARCHAR(20), [Level] INT, [Comment] VARCHAR(200), [GUID] VARCHAR(40), [ID-Organizations] INT, [ID-Distributors] INT);
INSERT INTO [Routes] VALUES
(1, NULL, 'All routes', '00', 0, NULL, 'C0A1B2C3-0000-4000-8000-000000005001', NULL, NULL),
(2, 1, 'Kutaisi center', '01', 1, NULL, 'C0A1B2C3-0000-4000-8000-000000005002', 1, 1),
(3, 1, 'Kutaisi Bagrati', '02', 1, NULL, 'C0A1B2C3-0000-4000-8000-000000005003', 2, 1);

-- the items each distributor carries: by group or one by one
CREATE VIEW [v_Items] AS SELECT * FROM [Items];
CREATE TABLE [DistributorsItems] ([ID-Distributors] INT, [ID-Items] INT);
INSERT INTO [DistributorsItems] VALUES (2, 1);
CREATE TABLE [DistributorsItemGroups] ([ID-Distributors] INT, [ID-ItemGroups] INT);
INSERT INTO [DistributorsItemGroups] VALUES (1, 2), (1, 3);

CREATE TABLE [Waybill parent info] ([ID] INT PRIMARY KEY, [ID-rsWaybill] INT, [eWaybill number] VARCHAR(30), [eWaybill status] VARCHAR(10), [eWaybill delivery date] VARCHAR(30), [eWaybill activation date] VARCHAR(30));
INSERT INTO [Waybill parent info] VALUES (1, 7001, '0700001', '1', '2026-12-01T09:00:00Z', '2026-12-01T08:30:00Z');

CREATE TABLE [Images] ([ID] INT PRIMARY KEY, [GUID] VARCHAR(40), [Table name] VARCHAR(50), [Record ID] VARCHAR(40), [Image] VARCHAR);
CREATE TABLE [map] ([ID] INT PRIMARY KEY, [GUID] VARCHAR(40), [Table name] VARCHAR(50), [Record ID] VARCHAR(40), [latitude] VARCHAR(20), [longitude] VARCHAR(20));
INSERT INTO [map] VALUES (1, 'C0A1B2C3-0000-4000-8000-000000006001', 'Organizations', '1', '42.2679', '42.6946');

-- documents sent by the devices; a Save adds any column it brings that is not here yet
CREATE TABLE [Sale Quote] ([ID] INT PRIMARY KEY, [GUID] VARCHAR(40), [Order Date] TIMESTAMP, [ID-Distributors] VARCHAR(20));
CREATE TABLE [SaleQuoteDetails] ([ID] INT PRIMARY KEY, [ID-Parent] INT);
CREATE TABLE [Sale] ([ID] INT PRIMARY KEY, [GUID] VARCHAR(40), [Date] TIMESTAMP, [ID-Distributors] VARCHAR(20), [ID-Payments] VARCHAR(20));
CREATE TABLE [SaleDetails] ([ID] INT PRIMARY KEY, [ID-Parent] INT);
CREATE TABLE [Return sold] ([ID] INT PRIMARY KEY, [GUID] VARCHAR(40), [Date] TIMESTAMP, [ID-Distributors] VARCHAR(20), [ID-Payments] VARCHAR(20));
CREATE TABLE [ReturnSoldDetails] ([ID] INT PRIMARY KEY, [ID-Parent] INT);
CREATE TABLE [Payments] ([ID] INT PRIMARY KEY, [GUID] VARCHAR(40), [Date] TIMESTAMP, [ID-Distributors] VARCHAR(20), [Number] VARCHAR(20), [Comment] VARCHAR(200), [ID-Organizations] VARCHAR(20), [Customer] VARCHAR(200), [Amount] VARCHAR(20), [ID-Currencies] VARCHAR(20), [Rate] VARCHAR(20), [ID-Cashiers] VARCHAR(20), [ID-Cash] VARCHAR(20), [Confirmed] VARCHAR(5), [Change currency rate] VARCHAR(5), [Operation] VARCHAR(5));
-- a cash-in the office took today from a customer of distributor 1
INSERT INTO [Payments] VALUES (1, 'C0A1B2C3-0000-4000-8000-000000007001', DATEADD(HOUR, 8, CAST(CURRENT_DATE AS TIMESTAMP)), '1', 'KT-0001', 'Paid at the office', '1', 'Rioni Supermarket LLC', '150', '1', '1', '1', '1', 'true', 'false', '6');
CREATE TABLE [Inventory] ([ID] INT PRIMARY KEY, [GUID] VARCHAR(40), [Date] TIMESTAMP);
CREATE TABLE [InventoryOfGoodsDetails] ([ID] INT PRIMARY KEY, [ID-Parent] INT);
CREATE TABLE [Invoice report info] ([ID] INT PRIMARY KEY, [GUID] VARCHAR(40));
